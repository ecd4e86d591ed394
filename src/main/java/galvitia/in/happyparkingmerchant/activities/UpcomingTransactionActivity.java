/*
 * Shows the merchant's upcoming transactions in a list. onCreate reads the merchant id once, sets
 * up the API client, and calls fetchUpcomingTransaction. The refresh menu item calls it again with
 * the same id. Each successful non-empty reply builds a new UpcomingAdapter over the returned rows
 * and shows the list. Empty replies, errors and failures hide the list and show the error text.
 * The scroll listener only logs positions and loads nothing.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.custom.UpcomingAdapter;
import galvitia.in.happyparkingmerchant.models.TransactionIdModel;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpcomingTransactionActivity extends AppCompatActivity {
    
    ListView transactionList;
    UpcomingAdapter upcomingAdapter;
    RelativeLayout loadingLayout;
    TextView errorText;
    /**
     * Read once in onCreate. A refresh reuses this value, so an id changed in preferences later is
     * not picked up here.
     */
    public String merchantId;
    RetrofitInterface webserviceApi;
    SharedPreferencesServices preferencesServices;
    /**
     * No code in this class changes offset, so every request, including a refresh, sends 0.
     */
    int offset=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_transaction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferencesServices = new SharedPreferencesServices(this);
        // "0" is the default when no id is stored, and it is still sent to the server.
        merchantId = preferencesServices.getSharedPreferences("mid","0");

        webserviceApi = RetrofitInstance.getRetrofit().create(RetrofitInterface.class);

        transactionList = findViewById(R.id.list_upcoming);
        transactionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("scroll","onScroll:fistVisible "+firstVisibleItem+"--visItem--"+visibleItemCount+"--totalItem--"+totalItemCount);
            }
        });
        loadingLayout = findViewById(R.id.progress);
        errorText = findViewById(R.id.text_error);

        fetchUpcomingTransaction(merchantId);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_transaction,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A refresh does not show the loader again; the old rows stay until the reply replaces or
        // hides them.
        if (item.getItemId()==R.id.action_refresh)
            fetchUpcomingTransaction(merchantId);
        return super.onOptionsItemSelected(item);
    }

    public void fetchUpcomingTransaction(String mid){
        Call<List<TransactionIdModel>> apiCall=webserviceApi.getUpcomingTransaction(mid,offset);
        apiCall.enqueue(new Callback<List<TransactionIdModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<TransactionIdModel>> call, @NonNull Response<List<TransactionIdModel>> response) {
                // The loader hides on every outcome, including the failure callback.
                loadingLayout.setVisibility(View.GONE);
                if (response.code()==200){
                    List<TransactionIdModel> list = response.body();
                    if (list!=null){
                        if (list.size()>0){
                            list.get(0).getCount();
                            // Each successful load replaces the adapter, so a refresh swaps in the
                            // new rows instead of appending them.
                            upcomingAdapter = new UpcomingAdapter(UpcomingTransactionActivity.this,list);
                            transactionList.setAdapter(upcomingAdapter);
                            transactionList.setVisibility(View.VISIBLE);
                            // Hiding the error text here clears an error left by an earlier empty
                            // or failed load.
                            errorText.setVisibility(View.GONE);
                        }
                        else{
                            // An empty or null body hides the list and shows the error text.
                            transactionList.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        transactionList.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Any non-200 reply shows a toast, hides the list and shows the error text.
                    Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                    transactionList.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<TransactionIdModel>> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                // A network failure hides rows that were shown before, just as an empty reply
                // does.
                transactionList.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }
}
