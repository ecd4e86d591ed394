/*
 * Lists pending transaction ids and lets the merchant approve each one. Every row shows the id
 * with an approve button, and tapping the button opens a confirmation dialog that cannot be
 * cancelled. Choosing Yes posts the merchant id from preferences plus the row's id to the allot
 * endpoint through Retrofit. When the server answers 200 with a body, the id is recorded in
 * approvedIds and the row swaps the button for the approved label; other codes and network
 * failures only show a toast. Rows are rebuilt from scratch on every getView call, so approvedIds
 * is what keeps the approved look when a row is drawn again.
 */
package galvitia.in.happyparkingmerchant.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.models.StatusCodeModel;
import galvitia.in.happyparkingmerchant.models.TransactionIdModel;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpcomingAdapter extends BaseAdapter {
    private Context context;
    private int resId;
    private List<TransactionIdModel> list;
    private String merchantId;
    private RetrofitInterface webserviceApi;
    private SharedPreferencesServices preferencesServices;
    // Ids approved through this adapter, so a redrawn row keeps its approved state.
    private List<String> approvedIds = new ArrayList<>();

    public UpcomingAdapter(Context mcontext, List<TransactionIdModel> mlist){
        this.context = mcontext;
        this.resId = R.layout.upcoming_transaction_layout;
        this.list = mlist;
        // The Retrofit client is created once per adapter and reused by every approval call made
        // from its rows.
        this.webserviceApi = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);
        this.preferencesServices = new SharedPreferencesServices(context);
        // The merchant id is read once here, with "0" as the fallback when nothing is stored; the
        // approval handler reads the "mid" preference again at click time rather than using this
        // field.
        merchantId = preferencesServices.getSharedPreferences("mid", "0");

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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row, so the button and label start from their layout visibility
        // and only the approved case needs changing.
        View v = View.inflate(context,resId,null);
        final TextView tv = v.findViewById(R.id.text_transaction_id);
        final TextView tvApprove = v.findViewById(R.id.text_approve_transaction);
        final Button btn = v.findViewById(R.id.approve_transaction);
        tv.setText(list.get(i).getTransactionId());
        // Approval is matched by transaction id rather than by position, so a row keeps its
        // approved look even if the list order changes.
        if (approvedIds.contains(list.get(i).getTransactionId())) {
            btn.setVisibility(View.GONE);
            tvApprove.setVisibility(View.VISIBLE);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // With setCancelable(false), the dialog closes only through Yes or Cancel, and
                // each of those dismisses it explicitly.
                builder.setCancelable(false).setTitle("Confirmation").setMessage("Are You Sure?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Here i is the dialog button index, which shadows the row position;
                            // the transaction id is therefore taken from the row's text view.
                            String mid = preferencesServices.getSharedPreferences("mid", "0");
                            Log.d("login", "onClick: "+mid);
                            // The id sent is the text shown in tv, which getView set from
                            // list.get(i).getTransactionId().
                            Call<List<StatusCodeModel>> apiCall = webserviceApi.aproveUpcomingTransaction(mid,tv.getText().toString());
                            // enqueue sends the request off the main thread, and Retrofit on
                            // Android delivers these callbacks on the main thread, so the toast
                            // and visibility changes can touch the views directly.
                            apiCall.enqueue(new Callback<List<StatusCodeModel>>() {
                                @Override
                                public void onResponse(@NonNull Call<List<StatusCodeModel>> call, @NonNull Response<List<StatusCodeModel>> response) {
                                    // Only HTTP 200 counts as success. A 200 whose body is null
                                    // gives no toast and no change, and any other status shows the
                                    // retry toast.
                                    if (response.code() == 200) {
                                        List<StatusCodeModel> mlist = response.body();
                                        if (mlist != null) {
                                            Toast.makeText(context, "Parking Alloted....", Toast.LENGTH_LONG).show();
                                            approvedIds.add(tv.getText().toString());
                                            // view is the tapped approve button from the outer
                                            // click listener, so hiding it removes the button from
                                            // this row only.
                                            view.setVisibility(View.GONE);
                                            tvApprove.setVisibility(View.VISIBLE);
                                        }
                                    } else
                                        Toast.makeText(context, "Server Error, Try Again", Toast.LENGTH_LONG).show();
                                }


                                @Override
                                public void onFailure(@NonNull Call<List<StatusCodeModel>> call, @NonNull Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(context, "Server Error, Try Later", Toast.LENGTH_LONG).show();

                                }
                            });
                            // The dialog is dismissed right after the request is queued, without
                            // waiting for the response.
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();

                        }

                    }).show();

            }
        });
        return v;
    }
}
