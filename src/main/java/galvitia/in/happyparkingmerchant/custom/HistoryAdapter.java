/*
 * Feeds past parking transactions into a list view: each row is inflated from
 * past_transaction_layout and filled from the PastTransactionModel at the same position. The row's
 * coordinates are parsed from strings and reverse-geocoded through one shared Geocoder, which the
 * constructor sets up with the device's default locale. The address text shows the first address
 * line of the single closest match. Count and item come straight from the backing list, and the
 * position doubles as the item id.
 */
package galvitia.in.happyparkingmerchant.custom;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.models.PastTransactionModel;

import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private int resId;
    private List<PastTransactionModel> list;
    private Geocoder geocoder;

    public HistoryAdapter(Context mcontext, List<PastTransactionModel> mlist){
        this.context = mcontext;
        this.resId = R.layout.past_transaction_layout;
        this.list = mlist;
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view argument is not reused, so
        // no widget state carries over between rows.
        View v = View.inflate(context, resId, null);

        TextView textTransactionId = v.findViewById(R.id.text_transaction_id);
        TextView textAddress = v.findViewById(R.id.text_address);
        TextView textMcharge = v.findViewById(R.id.text_mCharge);
        TextView textPcharge = v.findViewById(R.id.text_pCharge);
        TextView textUcharge = v.findViewById(R.id.text_uCharge);
        TextView textStamp = v.findViewById(R.id.text_stamp);


        // Double.parseDouble throws on a null or non-numeric string, and these two lines sit
        // outside the try block, so such a value ends getView with that exception.
        Double lat = Double.parseDouble(list.get(i).getLattitude());
        Double lng = Double.parseDouble(list.get(i).getLongitude());

        // getFromLocation blocks until it answers; if it throws, or returns an empty list so that
        // get(0) throws, the exception is caught and the address keeps its layout text while the
        // remaining fields are still filled.
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            textAddress.setText(addresses.get(0).getAddressLine(0));

        }catch (Exception e){
            e.printStackTrace();
        }
        textTransactionId.setText(list.get(i).getTransactionId());
        textMcharge.setText(list.get(i).getmCharge());
        textPcharge.setText(list.get(i).getpCharge());
        textUcharge.setText(list.get(i).getuCharge());
        textStamp.setText(list.get(i).getStamp());



        return v;
    }

}
