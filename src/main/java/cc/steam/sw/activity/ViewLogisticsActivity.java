/*
 * Shows the tracking history of one order: a header with carrier name, waybill number and status
 * text sits above a list of tracking entries. onCreate builds the list and its header, then sends
 * a GET built from the static orderNode's tracking number and carrier, passing this activity so
 * that its onRequestEnd or onRequestFailed override handles the reply. onRequestEnd parses the
 * body, fills the header and replaces the adapter's contents. The caller must set orderNode before
 * starting the activity; when it is null no request is sent and the progress view stays shown.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.adapter.ViewLogisticsAdapter;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.ViewLogisticsNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

public class ViewLogisticsActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity; it is read only once, when
     * onHttpRequest runs during creation.
     */
    public static OrderNode orderNode = null;

    ViewLogisticsAdapter mAdapter; // 适配器
    ListView mListView;

    // 静态头部
    private LinearLayout linearHeader;

    /**
     * Holds the last parsed response, replaced on every onRequestEnd and null-checked there
     * because the parser can hand back null.
     */
    private ViewLogisticsNode mNodes = null;
    private View progressview;
    TextView tv_expressname, tv_expressnumber, tv_expressstate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewlogistics);
        initView();
    }

    private void initView() {
        // ========listview 初始化=======开始=========================
        mListView = (ListView) findViewById(R.id.mListView);
        progressview = findViewById(R.id.progressview);
        // Inflated with a null parent, so the layout params on the header's root are dropped;
        // wrapping it in linearHeader with MATCH_PARENT width and WRAP_CONTENT height gives it an
        // explicit size.
        View headerView = getLayoutInflater().inflate(
                R.layout.activity_wuliuinfo, null);
        tv_expressname = (TextView) headerView.findViewById(R.id.tv_expressname);
        tv_expressnumber = (TextView) headerView.findViewById(R.id.tv_expressnumber);
        tv_expressstate = (TextView) headerView.findViewById(R.id.tv_expressstate);
        // Header 外部layout
        linearHeader = new LinearLayout(this);
        // 添加layout参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearHeader.addView(headerView, params);
        // The header is added before setAdapter, an order that older ListView versions require; it
        // takes list position 0, so the tracking entries start at position 1.
        mListView.addHeaderView(linearHeader);
        mAdapter = new ViewLogisticsAdapter(this);
        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
        onHttpRequest();
    }

    // 发出请求
    private void onHttpRequest() {
        // Without an order there is nothing to look up, so no request is made.
        if (orderNode != null) {
            HttpManager.getInstance().requestGet(
                    Constants.viewLogisticsApi(orderNode.getWuliuno(),
                            orderNode.getExpress()),
                    "正在加载...", this);
        }
    }

    @Override
    public void onRequestEnd(String buf) {
        mNodes = ParseJson.parseWuLiuListNodes(buf);
        if (mNodes != null) {
            // "0000":成功 其他失败
            if ("0000".equals(mNodes.getErrcode())) {
                tv_expressname.setText(mNodes.getName());
                tv_expressnumber.setText("运单编号:"+mNodes.getOrder());
                // Maps the numeric status to a label, for example "4" becomes signed for and "2"
                // in transit; any value outside -1 to 9 falls to default and leaves the status
                // text as it was.
                switch(Integer.parseInt(mNodes.getStatus())){
                    case -1:
                        tv_expressstate.setText("物流状态:待查询");
                        break;
                    case 0:
                        tv_expressstate.setText("物流状态:查询异常");
                        break;
                    case 1:
                        tv_expressstate.setText("物流状态:暂无记录");
                        break;
                    case 2:
                        tv_expressstate.setText("物流状态:在途中");
                        break;
                    case 3:
                        tv_expressstate.setText("物流状态:派送中");
                        break;
                    case 4:
                        tv_expressstate.setText("物流状态:已签收");
                        break;
                    case 5:
                        tv_expressstate.setText("物流状态:拒收、用户拒签");
                        break;
                    case 6:
                        tv_expressstate.setText("物流状态:疑难件、以为某些原因无法进行派送");
                        break;
                    case 7:
                        tv_expressstate.setText("物流状态:无效单");
                        break;
                    case 8:
                        tv_expressstate.setText("物流状态:超时单");
                        break;
                    case 9:
                        tv_expressstate.setText("物流状态:签收失败");
                        break;
                    default:break;
                }
                // Clearing before adding makes a repeated response replace the entries rather than
                // append to them.
                mAdapter.RemoveAll();
                mAdapter.AddInfos(mNodes.getmNodes());
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.makeText(this, mNodes.getMessage());
            }
            // Runs for both the success branch and the error-code branch, but not when parsing
            // returned null.
            progressview.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestFailed() {
        // Only shows a toast; the progress view is not hidden on this path.
        ToastUtil.makeText(this, "失败!");
    }

}
