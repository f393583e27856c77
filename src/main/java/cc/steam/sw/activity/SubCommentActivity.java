/*
 * Shows one comment as the header of a pull-to-refresh list of its sub-comments, and lets the user
 * load more pages, post a sub-comment or a reply, praise the header comment and delete an entry
 * after confirming. The static commentNode and the static reply and delete fields are read as
 * shared state, so commentNode must be set before the activity is created. Each request records
 * its kind in httpTypes right before requestGet, and onRequestEnd or onRequestFailed takes the
 * oldest kind to decide how to handle the answer. Successful praise, post and delete answers also
 * set CommentActivity.PEFUSHCOMMENT.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.adapter.GridViewGetPicAdapter;
import cc.steam.sw.adapter.SubCommentAdapter;
import cc.steam.sw.node.CommentNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.DateKit;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.PullToRefreshView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SubCommentActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Header comment, which must be non-null before onCreate because onHeaderRefresh reads its id;
     * each page-1 answer replaces it with the comment parsed from that answer.
     */
    public static CommentNode commentNode = null;
    /**
     * Zero means a plain sub-comment on commentNode; non-zero sends saveCommentZiReplyApi with
     * huifOId and huifCid, and huifuName fills the hint; reShowText zeroes only huifuId and
     * huifOId.
     */
    public static int huifuId = 0;
    public static int huifOId = 0;
    public static int huifCid = 0;
    public static String huifuName = "";
    /**
     * Id passed to the delete request on confirm; tieziId selects the API, where zero uses
     * cancelZiApi and any other value uses cancelZiReply.
     */
    public static long currentId = 0;
    public static int tieziId = 0;

    private LinearLayout galleryLayout;
    ImageView ivzan;
    TextView tv_parise;
    private UserNode userNode;
    /**
     * Static so the static showText and reShowText can reach it; those methods need onCreate to
     * have assigned it first.
     */
    private static EditText edit_subomment;
    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
     */
    private List<CommentNode> commentNodes = null;
    private SubCommentAdapter commentAdapter = null;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Made visible once any page returns at least one sub-comment; nothing shown here hides it
     * again.
     */
    private View huifuview = null;

    PullToRefreshView mPullToRefreshView = null;
    ListView mListView = null;

    /**
     * currPage is 1-based; pageSize is the page count handed to the pull view; pageNum is the page
     * length that signals more data (15).
     */
    int currPage = 1;
    int pageSize = 1;
    int pageNum = 15;
    /**
     * Request kinds: 1 loads the list, 2 praises, 3 posts a comment, 4 deletes. It is set just
     * before each request and queued in httpTypes; onRequestEnd takes it back for that request's
     * answer.
     */
    int httpType = 1;
    /** Types of the requests in flight, oldest first: HttpManager's one thread answers in order. */
    private LinkedList<Integer> httpTypes = new LinkedList<Integer>();

    private PopupWindow deletePopupMenu = null;
    private View comView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subcomment);

        userNode = SWApplication.getInstance().getUserNode();

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        // Puts the view into its loading state for the request sent at the end of onCreate.
        mPullToRefreshView.headerRefreshing();
        // 设置监听下拉刷新事件的监听器
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // 设置上拉加载更多监听器
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);

        edit_subomment = (EditText) findViewById(R.id.edit_subcomment);

        // 给EditText设置一个属性编辑监听器
        edit_subomment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // A send action or an Enter key posts the text; returning false leaves the event to
            // default handling as well.
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // 发送动作或回车键提交评论
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    try {
                        // Blank text sends nothing and queues nothing, so httpTypes stays matched
                        // to the requests actually sent.
                        httpType = 3;
                        String comment = edit_subomment.getText().toString()
                                .trim();
                        if (!"".equals(comment)) {
                            // Encoded as UTF-8 because the text is placed into the string built
                            // for a GET request.
                            comment = URLEncoder.encode(comment, "UTF-8");

                            httpTypes.add(httpType);
                            // huifuId picks a plain sub-comment on commentNode or a reply to the
                            // targeted entry.
                            if (huifuId == 0)
                                HttpManager
                                        .getInstance()
                                        .requestGet(
                                                Constants
                                                        .saveCommentZiApi(
                                                                commentNode
                                                                        .getId(),
                                                                userNode.getId(), comment),
                                                "正在评论...",
                                                SubCommentActivity.this);
                            else
                                HttpManager
                                        .getInstance()
                                        .requestGet(
                                                Constants
                                                        .saveCommentZiReplyApi(
                                                                huifOId, userNode.getId(),
                                                                huifuId, huifCid, comment),
                                                "正在评论...",
                                                SubCommentActivity.this);

                            // The box is cleared and switched back to plain mode as soon as the
                            // request is sent, not when the answer arrives.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // 得到InputMethodManager的实例
                            imm.hideSoftInputFromWindow(
                                    edit_subomment.getWindowToken(), 0);
                            reShowText();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Runs before setAdapter, since on older Android versions a ListView accepts header views
        // only before an adapter is set.
        initHeadView();

        commentNodes = new ArrayList<CommentNode>();

        commentAdapter = new SubCommentAdapter(commentNodes, userNode, this);

        mListView.setAdapter(commentAdapter);

        currPage = 1;

        // Initial load; the header is refilled from the page-1 answer.
        onHeaderRefresh(mPullToRefreshView);
    }

    /**
     * Public entry point that opens the delete confirmation.
     */
    public void showPop()
    {
        showDeletePopupMenu();
    }

    /**
     * Inflates the confirm layout, wires its confirm and cancel buttons to onClick and shows it at
     * the bottom of the root layout; the focus and touch flags are reapplied on every show.
     */
    private void showDeletePopupMenu() {
        // The popup is built only once per open. closeDeletePopupMenu sets it to null, so the next
        // call builds it again.
        if (deletePopupMenu == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = mLayoutInflater.inflate(R.layout.logout_view, null);
            deletePopupMenu = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
            deletePopupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
            mView.findViewById(R.id.txt_confirm).setOnClickListener(this);
            mView.findViewById(R.id.txt_cancel).setOnClickListener(this);

            ((TextView)(mView.findViewById(R.id.logoutip))).setText("是否删除评论");
        }
        deletePopupMenu.setFocusable(false);
        deletePopupMenu.setOutsideTouchable(true);
        deletePopupMenu.update();
        deletePopupMenu.showAtLocation((View) findViewById(R.id.ll_allbuju), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dismisses the popup and drops it so the next show rebuilds it.
     */
    private void closeDeletePopupMenu() {
        if (deletePopupMenu != null) {
            deletePopupMenu.dismiss();
        }
        deletePopupMenu = null;
    }
    @Override
    public void onClick(View v) {
        // Confirm sends the delete but leaves the popup open; the httpType 4 branch closes it on
        // success and on failure. Cancel only closes it.
        switch (v.getId()) {
            case R.id.txt_confirm:

                httpType = 4;

                httpTypes.add(httpType);
                if (tieziId == 0)
                    HttpManager
                            .getInstance()
                            .requestGet(
                                    Constants.cancelZiApi(currentId),
                                    "正在删除...",
                                    SubCommentActivity.this);
                else
                    HttpManager
                            .getInstance()
                            .requestGet(
                                    Constants.cancelZiReply(currentId),
                                    "正在删除...",
                                    SubCommentActivity.this);
                break;

            case R.id.txt_cancel: {
                closeDeletePopupMenu();
                break;
            }
        }
    }
    /**
     * Clears the box and sets the hint to plain mode or to reply mode with huifuName, depending on
     * huifuId.
     */
    public static void showText()
    {
        if(huifuId == 0) {
            edit_subomment.setText("");
            edit_subomment.setHint("评论");
        }
        else
        {
            edit_subomment.setText("");
            edit_subomment.setHint("回复:" + huifuName);
        }
    }

    /**
     * Returns to plain sub-comment mode; huifCid and huifuName are left as they are, and nothing
     * shown reads them while huifuId is zero.
     */
    public static void reShowText()
    {
        huifuId = 0;
        huifOId = 0;
        showText();
    }
    /**
     * Builds the header view once and refills its contents from commentNode on every call,
     * including after each page-1 answer; a null commentNode leaves the header untouched. Calling
     * setOnClickListener again replaces the earlier listeners, so they do not pile up.
     */
    private void initHeadView() {

        if(commentNode != null ) {
            if (galleryLayout == null) {
                comView = getLayoutInflater().inflate(
                        R.layout.subcomment, null);
                galleryLayout = new LinearLayout(this);
                galleryLayout.addView(comView, mLayoutParams);
                mListView.addHeaderView(galleryLayout);
            }

            AsyncImageLoader.getInstance().displayHeadImage(
                    Constants.getPhotoUrlSuo(commentNode.getUhead()),
                    (ImageView) comView.findViewById(R.id.headpic));

            ivzan = ((ImageView)(comView.findViewById(R.id.iv_zanpic)));
            ShowChangeSe();

            String nickname;
            // An empty nickname falls back to the account derived from the mobile number, and the
            // value "0" is replaced with a fixed guest label.
            if (TextUtils.isEmpty(commentNode.getNname())) {
                nickname = Utility.getAccount(commentNode.getMobile());
            } else {
                nickname = commentNode.getNname();
            }

            if ("0".equals(nickname))
                nickname = "游客";
            ((TextView) (comView.findViewById(R.id.txt_nickname)))
                    .setText(nickname);

            ((TextView) (comView.findViewById(R.id.txt_cdeate)))
                    .setText(DateKit.displayFormat(commentNode.getCdate()));

            ((TextView) (comView.findViewById(R.id.txt_comment)))
                    .setText(commentNode.getComment());

            tv_parise =  ((TextView) (comView.findViewById(R.id.txt_praisenum)));
            // The praise count is held as a String, so this uses the text overload of setText.
            tv_parise.setText(commentNode.getPcount());

            ((TextView) (comView.findViewById(R.id.txt_commentnum)))
                    .setText(commentNode.getCcount());

            LinearLayout ll_clickbuju = ((LinearLayout) (comView
                    .findViewById(R.id.ll_clickbuju)));
            ll_clickbuju.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // 得到InputMethodManager的实例
                    imm.hideSoftInputFromWindow(
                            edit_subomment.getWindowToken(), 0);
                    reShowText();
                }
            });

            ((ImageView) (comView.findViewById(R.id.iv_zanpic))).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends a praise only if the comment is not already praised; a successful
                    // answer sets the flag to 1, so later taps send nothing.
                    if(commentNode.getIsPraise() != 1) {
                        httpType = 2;

                        UserNode userNode = SWApplication.getInstance().getUserNode();
                        httpTypes.add(httpType);
                        HttpManager
                                .getInstance()
                                .requestGet(
                                        Constants.praiseSaveApi(
                                                commentNode.getId(), 1,userNode.getId()),
                                        "正在请求...",
                                        SubCommentActivity.this);
                    }
                }
            });

            huifuview = comView.findViewById(R.id.huifuview);

            // Picture holds comma-separated names, which become two parallel arrays of thumbnail
            // and full URLs with matching indices; for example "a,b" gives two entries in each
            // array.
            if (commentNode.getPicture() != null && !"".equals(commentNode.getPicture())) {
                comView.findViewById(R.id.subcomment_gridviews).setVisibility(View.VISIBLE);
                String[] picurlStrings = commentNode.getPicture().split(",");
                String[] picurlStringsyuan = commentNode.getPicture().split(",");
                for (int i = 0; i < picurlStrings.length; i++) {
                    picurlStrings[i] = Constants.getPhotoUrlSuo(picurlStrings[i]);
                    picurlStringsyuan[i] = Constants.getPhotoUrl(picurlStringsyuan[i]);
                }
                GridViewGetPicAdapter picAdapter = new GridViewGetPicAdapter(picurlStrings, picurlStringsyuan);
                ((GridView) comView.findViewById(R.id.subcomment_gridviews)).setAdapter(picAdapter);
            }
        }
    }

    /**
     * An isPraise of 0 shows the normal icon, and any other value shows the pressed icon.
     */
    private void ShowChangeSe(){
        if(commentNode.getIsPraise() == 0)
        {
            ivzan.setImageResource(R.drawable.zan_nor );
        }
        else
        {
            ivzan.setImageResource(R.drawable.zan_pre );
        }
    }

    /**
     * Row taps are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long arg3) {
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page number is advanced before the request is built, so after page 1 a pull-up asks
        // for page 2.
        httpType = 1;
        httpTypes.add(httpType);
        HttpManager.getInstance().requestGet(
                Constants.zommentsApi(++currPage, commentNode.getId(), userNode.getId()), "",
                this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        httpType = 1;
        httpTypes.add(httpType);
        // The assignment inside the call resets currPage to 1 and passes that value.
        HttpManager.getInstance().requestGet(
                Constants.zommentsApi(currPage = 1, commentNode.getId(), userNode.getId()), "", this);
    }

    /**
     * A full page means another may exist. For example, with currPage 2, a size of 15 gives
     * pageSize 3 and a size of 7 gives pageSize 2. The header-complete call runs after footer
     * loads as well.
     */
    public void resetPullToRefreshView(int size) {
        if (size >= pageNum) {
            pageSize = currPage + 1;
        } else {
            pageSize = currPage;
        }
        mPullToRefreshView.setCurrPage(currPage);
        mPullToRefreshView.setPageSize(pageSize);
        mPullToRefreshView.setFooterViewVisibile();
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onRequestEnd(String buf) {
        // The kind is taken before anything else so it matches this answer.
        httpType = httpTypes.poll();
        super.onRequestEnd(buf);

        if (httpType == 1) {
            commentNodes = ParseJson.parseCommentZiNodes(buf);

            if (commentNodes != null) {
                if(commentNodes != null && commentNodes.size()>0)
                {
                    huifuview.setVisibility(View.VISIBLE);
                }

                // Page 1 replaces the rows and reparses the header comment from the same answer;
                // later pages are appended.
                if (currPage == 1) {
                    commentAdapter.RemoveAll();
                    commentAdapter.setCommentNodes(commentNodes);
                    commentAdapter.notifyDataSetChanged();

                    commentNode = ParseJson.parseCommentNode(buf);
                    initHeadView();
                } else {
                    commentAdapter.addCommentNodes(commentNodes);
                    commentAdapter.notifyDataSetChanged();
                }

                resetPullToRefreshView(commentNodes.size());
            }

        } else if (httpType == 2) {
            if (ParseJson.parseReqSuccess(buf)) {
                ToastUtil.makeText(this, "操作成功！");
                try {
                    // The count is increased locally instead of reloaded, for example "4" becomes
                    // "5"; a non-numeric count throws, and the praise flag and icon are then left
                    // unchanged.
                    int pcount = Integer.valueOf(commentNode.getPcount()) + 1;
                    commentNode.setPcount(String.format("%d", pcount));
                    tv_parise.setText(commentNode.getPcount());
                    commentNode.setIsPraise(1);
                    CommentActivity.PEFUSHCOMMENT = "PEFUSHCOMMENT";
                    ShowChangeSe();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            } else {
                ToastUtil.makeText(this, "操作失败！");
            }
        }
        else if (httpType == 3)
        {
            if (ParseJson.parseReqSuccess(buf)) {
                ToastUtil.makeText(this, "操作成功！");
                CommentActivity.PEFUSHCOMMENT = "PEFUSHCOMMENT";
                // Reloads page 1 so the new entry appears.
                currPage = 1;
                onHeaderRefresh(mPullToRefreshView);
            } else {
                ToastUtil.makeText(this, "操作失败！");
            }
        }
        else if(httpType == 4)
        {
            if (ParseJson.parseReqSuccess(buf)) {
                closeDeletePopupMenu();
                // onHeaderRefresh resets currPage to 1 itself.
                onHeaderRefresh(mPullToRefreshView);
                CommentActivity.PEFUSHCOMMENT = "PEFUSHCOMMENT";
            } else {
                closeDeletePopupMenu();
                ToastUtil.makeText(this, "操作失败！");
            }
        }

    }

    @Override
    public void onRequestFailed() {
        // A failed request still removes its kind from the queue, so later answers stay matched to
        // their requests.
        httpType = httpTypes.poll();
        super.onRequestFailed();
        ToastUtil.makeText(this, "失败！");
    }
}
