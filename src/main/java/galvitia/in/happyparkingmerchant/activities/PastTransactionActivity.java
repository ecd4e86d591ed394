/*
 * Shows the merchant's past transactions in a list that loads more rows as the user scrolls.
 * onCreate sets up the toolbar, the API client and a scroll listener, then asks for the first
 * page. fetchPastTransaction requests rows starting at offset, appends them to
 * transactionModellist and moves offset forward by 5. The scroll listener calls
 * fetchPastTransaction again once the list is scrolled to its end, while offset is still below the
 * count read from the first page. The two methods share offset, count, transactionModellist and
 * historyAdapter.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.custom.HistoryAdapter;
import galvitia.in.happyparkingmerchant.models.PastTransactionModel;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PastTransactionActivity extends AppCompatActivity {
    ListView transactionList;
    HistoryAdapter historyAdapter;
    RelativeLayout loadingLayout;
    TextView errorText;
    RetrofitInterface webserviceApi;
    List<PastTransactionModel> transactionModellist;
    SharedPreferencesServices preferencesServices;
    /**
     * offset is the start of the next page and grows by 5 after each non-empty page; count is the
     * server's total, read once from the first page, and paging stops when offset reaches it.
     */
    private int offset = 0,count=0;
    /**
     * The first onScroll after data arrives only records VisibleItem and loads nothing.
     */
    boolean firstScroll = true;
    int VisibleItem;
    /**
     * Holds the first-visible, visible and total triple of the last scroll that caused a load, so
     * the same position cannot start a second request.
     */
    String Seq = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_transaction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferencesServices= new SharedPreferencesServices(this);

        webserviceApi = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionList = findViewById(R.id.list_past);
        transactionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.d("scrollc", "onScrollStateChanged: "+i);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibletemCount, int totalItemCount) {
                // Example: with 10 rows and 6 visible, scrolling to first item 4 gives "4-6-10".
                String innerSeq = firstVisibleItem + "-" + visibletemCount + "-" + totalItemCount;
                // onScroll can fire before the first page arrives; nothing is measured until the
                // list exists.
                if (transactionModellist != null) {
                    if (firstScroll) {
                        firstScroll = false;
                        // VisibleItem keeps the number of visible rows from the first measured
                        // scroll and is never updated afterwards.
                        VisibleItem = visibletemCount;
                    } else if ((transactionModellist.size() - VisibleItem) == firstVisibleItem && offset<count && !innerSeq.matches(Seq)) {
                        // Load the next page once the end of the list is reached
                        Seq = innerSeq;
                        Log.d("scroll", "onScroll: "+firstVisibleItem+"-"+visibletemCount+"-"+totalItemCount);
                        fetchPastTransaction();
                    }
                }

            }
        });

        loadingLayout = findViewById(R.id.progress);
        errorText = findViewById(R.id.text_error);

        // The first page loads right away, and the loader view stays visible until a reply or
        // failure arrives.
        fetchPastTransaction();

    }


    private void fetchPastTransaction() {
        // "0" is used when no merchant id has been stored.
        String mid=preferencesServices.getSharedPreferences("mid","0");
        Call<List<PastTransactionModel>> apiCall = webserviceApi.getPastTransaction(mid,offset,"merchant_id");
        apiCall.enqueue(new Callback<List<PastTransactionModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<PastTransactionModel>> call, @NonNull Response<List<PastTransactionModel>> response) {
                loadingLayout.setVisibility(View.GONE);
                if (response.code() == 200) {
                    List<PastTransactionModel> list = response.body();
                    if (list != null) {
                        if (list.size() > 0) {
                            // offset grows by 5 no matter how many rows came back, so two
                            // non-empty pages leave it at 10.
                            offset=offset+5;
                            if (transactionModellist==null){
                                // The first page becomes the list that is handed to the adapter,
                                // and later pages are appended to this same list.
                                transactionModellist = list;
                                // count comes only from the first row of the first page.
                                count=transactionModellist.get(0).getCount();
                            }
                            else if (transactionModellist.size()>0)
                                transactionModellist.addAll(list);

                            // Later pages keep the adapter, so the list stays where it was scrolled.
                            if (historyAdapter == null) {
                                historyAdapter = new HistoryAdapter(PastTransactionActivity.this, transactionModellist);
                                transactionList.setAdapter(historyAdapter);
                            } else
                                historyAdapter.notifyDataSetChanged();
                            transactionList.setVisibility(View.VISIBLE);
                        } else {
                            // An empty page after earlier rows only stops growth; the error text
                            // is shown only when nothing has ever loaded.
                            if (transactionModellist==null)
                                errorText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    errorText.setVisibility(View.GONE);
                    Toast.makeText(PastTransactionActivity.this, "Server Error, Please Try Again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PastTransactionModel>> call, @NonNull Throwable t) {
                Toast.makeText(PastTransactionActivity.this, "Server Error, Please Try Later", Toast.LENGTH_LONG).show();
                loadingLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                t.printStackTrace();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
