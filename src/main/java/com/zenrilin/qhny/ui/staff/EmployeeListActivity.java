/*
 * Shows a paged list of one unit's employees fetched by JSON POST, with pull-to-refresh, pull-up
 * load-more and a filter screen. initView reads unitId and name from the launching intent, wires
 * the views and runs the first fetch. getDownHolePerson replaces the shown rows with page
 * pageIndex under the four filter fields, while loadMoreData appends the next page to the same
 * dataList the adapter shows. The filter fields and pageIndex are shared state: the filter screen
 * is started with the current values, and its confirmed values overwrite them in onActivityResult
 * before a fresh first-page fetch. Tapping a row or an adapter callback opens the detail screen
 * with that row's JSON.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.EmployeeListAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class EmployeeListActivity extends BaseActivity implements EmployeeListAdapter.ItemClickListener {
  /**
   * Rows currently shown; a first-page fetch swaps in the server's array, load-more appends to it,
   * and row clicks index into it by position.
   */
  private JSONArray dataList;
  private RefreshLayout refreshLayout;
  private EmployeeListAdapter adapter;
  private String unitId;
  private ListView list_person;
  private TextView tv_no_data;
  /**
   * Filter values sent with every fetch; they stay empty strings until the filter screen returns
   * values.
   */
  private String department = "";
  private String dutyName = "";
  private String educationId = "";
  private String key = "";
  /**
   * 1-based number of the last requested page; refresh and filter changes reset it to 1, and
   * load-more raises it.
   */
  private int pageIndex = 1;
  private int pageSize = 20;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person_list);
    initView();
  }

  private void initView() {
    dataList = new JSONArray();
    unitId = getIntent().getStringExtra("unitId");
    String name = getIntent().getStringExtra("name");
    tv_no_data = findViewById(R.id.tv_no_data);
    TextView tv_title = (TextView) findViewById(R.id.tv_title);
    tv_title.setText(name + "从业人员");
    LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
    ll_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
      }
    });
    ImageView iv_filter = findViewById(R.id.iv_filter);
    iv_filter.setVisibility(View.VISIBLE);
    iv_filter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(EmployeeListActivity.this, EmployeeSearchActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("department", department);
        intent.putExtra("dutyName", dutyName);
        intent.putExtra("unitId", unitId);
        intent.putExtra("educationId", educationId);
        intent.putExtra("key", key);
        // 130: request code for the filter screen
        startActivityForResult(intent, 130);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
      }
    });
    refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
    // With auto load-more off, the next page is fetched only when the user pulls up.
    refreshLayout.setEnableAutoLoadMore(false);
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        // The page reset happens inside the delayed runnable, so pageIndex changes only when the
        // fetch actually starts.
        refreshLayout.getLayout().postDelayed(new Runnable() {
          @Override
          public void run() {
            pageIndex = 1;
            getDownHolePerson(unitId);
          }
        }, 1000);
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
          @Override
          public void run() {
            // Incremented before the request, and loadMoreData rolls it back on any failure so a
            // retry asks for the same page: if page 3 fails it drops back to 2, and the next pull
            // asks for 3 again.
            pageIndex++;
            loadMoreData(unitId);
          }
        }, 1000);
      }
    });
    list_person = (ListView) findViewById(R.id.list_person);
    adapter = new EmployeeListAdapter(EmployeeListActivity.this, dataList);
    list_person.setAdapter(adapter);
    adapter.setItemClickListener(this);
    list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(EmployeeListActivity.this, EmployeeDetailActivity.class);
        // Position i indexes dataList directly because the adapter is handed that same array in
        // setData.
        intent.putExtra("employee", dataList.getJSONObject(i).toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
      }
    });
    // Initial fetch: page 1 with empty filters.
    getDownHolePerson(unitId);
  }

  /**
   * Fetches page pageIndex under the current filters and replaces the shown list; used for the
   * first load, for refresh and after the filter screen. Both callbacks end the refresh animation
   * so it stops whether the request succeeds or fails.
   */
  private void getDownHolePerson(String unitId) {
    showProgress(true);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("unitId", unitId);
    jsonObject.put("educationTypeId", educationId);
    jsonObject.put("departName", department);
    jsonObject.put("dutyName", dutyName);
    jsonObject.put("conTxt", key);
    jsonObject.put("pageIndex", pageIndex);
    jsonObject.put("pageSize", pageSize);
    OkHttpUtils.postString()
      .addHeader("Content-Type", "application/json;charset=UTF-8")
      .url(PreferenceManager.getInstance().getEmployeeListData())
      .content(jsonObject.toString())
      .mediaType(MediaType.parse("application/json; charset=UTF-8"))
      .build()
      .execute(new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
          dialog.hide();
          refreshLayout.finishRefresh();
          showDialog(getResources().getString(R.string.request_failure));
        }

        @Override
        public void onResponse(String response, int id) {
          dialog.hide();
          refreshLayout.finishRefresh();
          JSONObject jsonObject = JSONObject.parseObject(response);
          if (jsonObject.getBoolean("IsSuccess")) {
            // The field is reassigned rather than cleared, so the adapter has to receive the new
            // array through setData below, and later load-more calls append to this new array.
            dataList = jsonObject.getJSONArray("Data");
            // An empty page hides the list and shows the no-data text instead.
            if (dataList.size() > 0) {
              list_person.setVisibility(View.VISIBLE);
              tv_no_data.setVisibility(View.GONE);
            } else {
              list_person.setVisibility(View.GONE);
              tv_no_data.setVisibility(View.VISIBLE);
            }
            adapter.setData(dataList);
          } else {
            // The server's message is unescaped before it is shown.
            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
          }
        }
      });
  }

  @Override
  public void itemCallBack(JSONObject jsonObject) {
    Intent intent = new Intent(this, EmployeeDetailActivity.class);
    intent.putExtra("employee", jsonObject.toJSONString());
    startActivity(intent);
    overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  @Override
  public void nameCallBack(JSONObject jsonObject) {
    Intent intent = new Intent(this, EmployeeDetailActivity.class);
    intent.putExtra("employee", jsonObject.toJSONString());
    startActivity(intent);
    overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 121: result code sent back by the filter screen on confirm
    if (requestCode == 130 && resultCode == 121) {
      // The filtered list starts over from the first page.
      pageIndex = 1;
      dutyName = data.getStringExtra("dutyName");
      department = data.getStringExtra("department");
      key = data.getStringExtra("key");
      educationId = data.getStringExtra("educationId");
      getDownHolePerson(unitId);
    }
  }

  /**
   * Fetches page pageIndex, already raised by the caller, and appends it. The no-data view is not
   * touched here, so an empty page simply adds nothing.
   */
  private void loadMoreData(String unitId) {
    showProgress(false);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("unitId", unitId);
    jsonObject.put("educationTypeId", educationId);
    jsonObject.put("departName", department);
    jsonObject.put("dutyName", dutyName);
    jsonObject.put("conTxt", key);
    jsonObject.put("pageIndex", pageIndex);
    jsonObject.put("pageSize", pageSize);
    OkHttpUtils.postString()
      .addHeader("Content-Type", "application/json;charset=UTF-8")
      .url(PreferenceManager.getInstance().getEmployeeListData())
      .content(jsonObject.toString())
      .mediaType(MediaType.parse("application/json; charset=UTF-8"))
      .build()
      .execute(new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
          dialog.hide();
          refreshLayout.finishLoadMore();
          // Undo the caller's increment so the failed page is requested again next time.
          pageIndex--;
          showDialog(getResources().getString(R.string.request_failure));
        }

        @Override
        public void onResponse(String response, int id) {
          dialog.hide();
          refreshLayout.finishLoadMore();
          JSONObject jsonObject = JSONObject.parseObject(response);
          if (jsonObject.getBoolean("IsSuccess")) {
            JSONArray rows = jsonObject.getJSONArray("Data");
            // Appends to the array the adapter already holds, then hands it over again so the list
            // redraws.
            dataList.addAll(rows);
            adapter.setData(dataList);
          } else {
            // The page number is also rolled back when the server reports failure.
            pageIndex--;
            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
          }
        }
      });
  }
}
