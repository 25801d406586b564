/*
 * Shows a per-unit summary of safety-risk, hidden-danger, punishment, notification, interview and
 * tip-off counts for a date range that starts as the pair DateUtil.getLastWeekRange returns.
 * initView binds the list to a CommonAdapter and then calls getRiskData, which fetches page 1 by
 * GET and replaces the list contents; pulling up calls loadMoreData, which appends the next page.
 * Both requests read the shared fields pageIndex, pageSize, unitId, beginDate, endDate and key to
 * build the query string. Tapping a count opens a detail activity for that unit and level, and the
 * filter screen's answer, handled in onActivityResult, replaces the filters and reloads from page
 * 1.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.net.Uri;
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
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Reuses the activity_risk_management layout; showProgress, dialog and showDialog come from the
 * superclass and are used by both request methods.
 */
public class SummaryActivity extends BaseActivity {

    /**
     * Rows currently shown; starts as an empty array bound to the adapter, is replaced by the
     * server's rows array on each first-page load and is appended to by loadMoreData, and every
     * change is pushed to the view through adapter.setData.
     */
    private JSONArray dataList;
    private CommonAdapter adapter;
    private ListView dangerList;
    /**
     * 1-based page number sent as page; reset to 1 on refresh or new filters, incremented before
     * loadMoreData and decremented again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * Sent as rows on every request, so each page asks for up to 100 entries.
     */
    private int pageSize = 100;
    /**
     * The "-1" start value is overwritten in initView by the intent's unitId extra and later by
     * the filter screen's riskTypeId.
     */
    private String unitId = "-1";// 公司ID
    private String beginDate = "";
    private String endDate = "";
    /**
     * Search text from the filter screen, empty until one is applied; it is the only query value
     * passed through Uri.encode before it goes into the URL.
     */
    private String key = "";
    private TextView tv_no_data;
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView ends by issuing
        // the first request.
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // Replaces the "-1" default; getStringExtra returns null when the caller supplies no
        // unitId extra.
        unitId = getIntent().getStringExtra("unitId");
        // Element 0 of the returned range becomes the start and element 1 the end; both stay
        // strings and go unchanged into the URL and into every detail intent.
        beginDate = DateUtil.getLastWeekRange()[0];
        endDate = DateUtil.getLastWeekRange()[1];
        String title = getIntent().getStringExtra("title");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with the reverse of the slide used when the filter screen is opened.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SummaryActivity.this,
                        DangerRiskSearchActivity.class);
                // Request code 105 is the one onActivityResult checks; the filter screen must
                // answer with result code 112 for its values to be applied.
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        dangerList = findViewById(R.id.risk_list);
        // convert fills one row from its JSON item, setting every label's text and click listener
        // on each call.
        adapter = new CommonAdapter(this, dataList,
                R.layout.adapter_summary_list_item) {
            @Override
            public void convert(ViewHolder holder, final JSONObject item) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Stripes rows by the adapter's current position: even positions such as 0 and 2
                // get white, odd ones such as 1 and 3 get gray.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                // Suffix after the unit name: null becomes empty, an empty string becomes 本部,
                // anything else is kept; for UnitName A and ExternalUnitName "" the row reads
                // (A)本部, and for a missing ExternalUnitName just (A).
                String externalUnitName = item.getString("ExternalUnitName");
                if (externalUnitName != null) {
                    if (externalUnitName.isEmpty()) {
                        externalUnitName = "本部";
                    }
                } else {
                    externalUnitName = "";
                }
                holder.setText(R.id.tv_name, "(" + item.getString("UnitName") + ")" + externalUnitName);
                // Each count label shows the server value after its level word, or a dash when the
                // field is absent; a count of 0 is present and shows as 0, not as a dash.
                if (item.getString("SafetyRiskCntL1") != null) {
                    holder.setText(R.id.tv_low, "较低: " + item.getString("SafetyRiskCntL1"));
                } else {
                    holder.setText(R.id.tv_low, "较低: -");
                }

                if (item.getString("SafetyRiskCntL2") != null) {
                    holder.setText(R.id.tv_normal, "一般: " + item.getString("SafetyRiskCntL2"));
                } else {
                    holder.setText(R.id.tv_normal, "一般: -");
                }
                if (item.getString("SafetyRiskCntL3") != null) {
                    holder.setText(R.id.tv_high, "较大: " + item.getString("SafetyRiskCntL3"));
                } else {
                    holder.setText(R.id.tv_high, "较大: -");
                }
                if (item.getString("SafetyRiskCntL4") != null) {
                    holder.setText(R.id.tv_serious, "重大: " + item.getString("SafetyRiskCntL4"));
                } else {
                    holder.setText(R.id.tv_serious, "重大: -");
                }
                // The two hidden-danger labels reuse the words 一般 and 重大 from the risk labels;
                // only the view ids and the activities they open tell them apart.
                if (item.getString("SafetyHazardCntL1") != null) {
                    holder.setText(R.id.tv_danger_normal, "一般: " + item.getString("SafetyHazardCntL1"));
                } else {
                    holder.setText(R.id.tv_danger_normal, "一般: -");
                }
                if (item.getString("SafetyHazardCntL2") != null) {
                    holder.setText(R.id.tv_danger_serious, "重大: " + item.getString("SafetyHazardCntL2"));
                } else {
                    holder.setText(R.id.tv_danger_serious, "重大: -");
                }
                // The last four counts carry no level and open screens filtered only by unit and
                // dates.
                if (item.getString("PunishmentCnt") != null) {
                    holder.setText(R.id.tv_punishment, "处罚: " + item.getString("PunishmentCnt"));
                } else {
                    holder.setText(R.id.tv_punishment, "处罚: -");
                }
                if (item.getString("NotificationCnt") != null) {
                    holder.setText(R.id.tv_report, "通报: " + item.getString("NotificationCnt"));
                } else {
                    holder.setText(R.id.tv_report, "通报: -");
                }
                if (item.getString("AdmonitionCnt") != null) {
                    holder.setText(R.id.tv_interview, "约谈: " + item.getString("AdmonitionCnt"));
                } else {
                    holder.setText(R.id.tv_interview, "约谈: -");
                }
                if (item.getString("TipOffCnt") != null) {
                    holder.setText(R.id.tv_tip, "举报: " + item.getString("TipOffCnt"));
                } else {
                    holder.setText(R.id.tv_tip, "举报: -");
                }

                // isOut is "1" only for a non-empty ExternalUnitName, so both a missing value and
                // a 本部 row give "0".
                String isOut = "0";
                if (item.getString("ExternalUnitName") != null) {
                    if (!item.getString("ExternalUnitName").isEmpty()) {
                        isOut = "1";
                    }
                }
                // name holds the raw ExternalUnitName rather than the displayed suffix, so a 本部
                // row yields an empty name here.
                String name = "";
                if (item.getString("ExternalUnitName") != null) {
                    name = item.getString("ExternalUnitName");
                }
                TextView tv_low = holder.getView(R.id.tv_low);
                // Effectively final copies, needed because the anonymous click listeners below
                // capture them.
                String finalIsOut = isOut;
                String finalName = name;
                tv_low.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens SafetyRiskActivity with a key that puts the external unit name
                        // before the level word: an external unit X gives X低风险, any other row
                        // gives 低风险. beginDate and endDate are read from the fields at tap time,
                        // so a later filter change also applies to rows already on screen.
                        Intent intent = new Intent(SummaryActivity.this, SafetyRiskActivity.class);
                        intent.putExtra("title", "安全风险");
                        intent.putExtra("unitId", item.getString("UnitId"));
                        if (finalIsOut.equals("1")) {
                            intent.putExtra("key", finalName + "低风险");
                        } else {
                            intent.putExtra("key", "低风险");
                        }
                        intent.putExtra("isOut", finalIsOut);
                        // A row without UnitId overrides both extras: isOut becomes "-1" and the
                        // key loses any name prefix. This block must come after the earlier
                        // putExtra calls, because the last value written for an extra name is the
                        // one the intent keeps.
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                            intent.putExtra("key", "低风险");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });
                TextView tv_normal = holder.getView(R.id.tv_normal);
                tv_normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same key, isOut and missing-UnitId rules as the low-risk label, with the
                        // level word 一般.
                        Intent intent = new Intent(SummaryActivity.this, SafetyRiskActivity.class);
                        intent.putExtra("title", "安全风险");
                        intent.putExtra("unitId", item.getString("UnitId"));
                        if (finalIsOut.equals("1")) {
                            intent.putExtra("key", finalName + "一般");
                        } else {
                            intent.putExtra("key", "一般");
                        }
                        intent.putExtra("isOut", finalIsOut);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                            intent.putExtra("key", "一般");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });
                TextView tv_high = holder.getView(R.id.tv_high);
                tv_high.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rules again with the level word 较大; the next label uses 重大.
                        Intent intent = new Intent(SummaryActivity.this, SafetyRiskActivity.class);
                        intent.putExtra("title", "安全风险");
                        intent.putExtra("unitId", item.getString("UnitId"));
                        if (finalIsOut.equals("1")) {
                            intent.putExtra("key", finalName + "较大");
                        } else {
                            intent.putExtra("key", "较大");
                        }
                        intent.putExtra("isOut", finalIsOut);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                            intent.putExtra("key", "较大");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });
                TextView tv_serious = holder.getView(R.id.tv_serious);
                tv_serious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SummaryActivity.this, SafetyRiskActivity.class);
                        intent.putExtra("title", "安全风险");
                        intent.putExtra("unitId", item.getString("UnitId"));
                        if (finalIsOut.equals("1")) {
                            intent.putExtra("key", finalName + "重大");
                        } else {
                            intent.putExtra("key", "重大");
                        }
                        intent.putExtra("isOut", finalIsOut);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                            intent.putExtra("key", "重大");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });

                TextView tv_danger_normal = holder.getView(R.id.tv_danger_normal);
                tv_danger_normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden-danger labels open DangerRiskActivity instead, under the same
                        // key, isOut and missing-UnitId rules as the risk labels.
                        Intent intent = new Intent(SummaryActivity.this, DangerRiskActivity.class);
                        intent.putExtra("title", "隐患风险");
                        intent.putExtra("unitId", item.getString("UnitId"));
                        if (finalIsOut.equals("1")) {
                            intent.putExtra("key", finalName + "一般");
                        } else {
                            intent.putExtra("key", "一般");
                        }
                        intent.putExtra("isOut", finalIsOut);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                            intent.putExtra("key", "一般");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });
                TextView tv_danger_serious = holder.getView(R.id.tv_danger_serious);
                tv_danger_serious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SummaryActivity.this, DangerRiskActivity.class);
                        intent.putExtra("title", "隐患风险");
                        intent.putExtra("unitId", item.getString("UnitId"));
                        if (finalIsOut.equals("1")) {
                            intent.putExtra("key", finalName + "重大");
                        } else {
                            intent.putExtra("key", "重大");
                        }
                        intent.putExtra("isOut", finalIsOut);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                            intent.putExtra("key", "重大");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });
                TextView tv_punishment = holder.getView(R.id.tv_punishment);
                tv_punishment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Punishment always sends an empty key and the row's isOut, which becomes
                        // "-1" when the row has no UnitId.
                        Intent intent = new Intent(SummaryActivity.this, PunishmentActivity.class);
                        intent.putExtra("unitId", item.getString("UnitId"));
                        intent.putExtra("title", "处罚情况");
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", finalIsOut);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                        }
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                    }
                });

                TextView tv_report = holder.getView(R.id.tv_report);
                tv_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The report, interview and tip-off screens get no isOut extra at all
                        // unless UnitId is missing, in which case it is "-1".
                        Intent intent = new Intent(SummaryActivity.this, ReportActivity.class);
                        intent.putExtra("unitId", item.getString("UnitId"));
                        intent.putExtra("title", "通报情况");
                        intent.putExtra("key", "");
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                        }
                        startActivity(intent);
                    }
                });
                TextView tv_interview = holder.getView(R.id.tv_interview);
                tv_interview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SummaryActivity.this, InterviewActivity.class);
                        intent.putExtra("unitId", item.getString("UnitId"));
                        intent.putExtra("title", "约谈情况");
                        intent.putExtra("key", "");
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                        }
                        startActivity(intent);
                    }
                });
                TextView tv_tip = holder.getView(R.id.tv_tip);
                tv_tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SummaryActivity.this, TipActivity.class);
                        intent.putExtra("unitId", item.getString("UnitId"));
                        intent.putExtra("title", "举报情况");
                        intent.putExtra("key", "");
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        if (item.getString("UnitId") == null) {
                            intent.putExtra("isOut", "-1");
                        }
                        startActivity(intent);
                    }
                });
            }
        };
        dangerList.setAdapter(adapter);
        // Row taps do nothing; navigation happens only through the count labels.
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // After a one-second delay the page resets to 1 and getRiskData replaces the whole
                // list; its callbacks close the refresh header.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getRiskData();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // After the same one-second delay pageIndex advances and the next page is
                // requested; loadMoreData closes the footer.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = pageIndex + 1;
                        loadMoreData();
                    }
                }, 1000);
            }
        });
        // First load, using the intent's unitId and the default date range.
        getRiskData();
    }

    private void getRiskData() {
        showProgress(true);

        JSONObject post = new JSONObject();
        post.put("unitId", unitId);
        post.put("beginDate", beginDate);
        post.put("endDate", endDate);
        post.put("ifExternalUnit", -1);
        post.put("searchKey", key);
        post.put("page", pageIndex);
        post.put("rows", pageSize);

        // All filters travel in the query string of a GET to the summary-list address from
        // PreferenceManager; for unitId 5, key "a b" and page 1 the tail reads
        // ?unitId=5&beginDate=…&endDate=…&searchKey=a%20b&ifExternalUnit=-1&page=1&rows=100.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getSummaryList() + "?unitId=" + unitId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) + "&ifExternalUnit=-1&page=" + pageIndex + "&rows=" + pageSize).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks hide the dialog and call finishRefresh, so the progress
                        // display and the header stop on failure as well as on success.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // On success Result.rows itself becomes dataList, so later loadMoreData
                        // calls append to this array.
                        JSONObject resp = JSONObject.parseObject(response);
                        if (resp.getBoolean("IsSuccess")) {
                            JSONObject result = resp.getJSONObject("Result");
                            dataList = result.getJSONArray("rows");
                            // An empty first page hides the list and shows the no-data text; a
                            // non-empty one does the reverse.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                dangerList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                dangerList.setVisibility(View.GONE);
                            }

                            adapter.setData(dataList);
                        } else {
                            // On a reported failure the server's Message is passed through
                            // EscapeUtils.unescape before display, and the list keeps its previous
                            // rows.
                            showDialog(EscapeUtils.unescape(resp.getString("Message")));
                        }
                    }
                });
    }

    private void loadMoreData() {
        showProgress(true);

        JSONObject post = new JSONObject();
        post.put("unitId", unitId);
        post.put("beginDate", beginDate);
        post.put("endDate", endDate);
        post.put("ifExternalUnit", -1);
        post.put("searchKey", key);
        post.put("page", pageIndex);
        post.put("rows", pageSize);

        // Same URL as getRiskData; only pageIndex differs, having been advanced before this call.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getSummaryList() + "?unitId=" + unitId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) + "&ifExternalUnit=-1&page=" + pageIndex + "&rows=" + pageSize).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment made before the call, so the next pull asks for the
                        // same page again: a failed page 2 puts pageIndex back to 1.
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject resp = JSONObject.parseObject(response);
                        if (resp.getBoolean("IsSuccess")) {
                            JSONObject result = resp.getJSONObject("Result");
                            // New rows are appended to the existing ones; unlike getRiskData, the
                            // no-data view is left alone, so an empty extra page leaves the list
                            // as it was.
                            JSONArray temp = result.getJSONArray("rows");
                            dataList.addAll(temp);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(resp.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's answer is handled: request code 105 with result code 112.
        if (requestCode == 105 && resultCode == 112) {
            // 返回值
            pageIndex = 1;
            // The returned values replace the filter fields, with riskTypeId taking the place of
            // unitId; the page was reset above, so getRiskData replaces the list rather than
            // appending to it.
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            key = data.getStringExtra("key");
            unitId = data.getStringExtra("riskTypeId");
            getRiskData();
        }
    }
}
