/*
 * Shows the comments for the item whose id is in the static oid, loading them one page at a time
 * through HttpManager with this activity as the callback. A pull on the header asks for page 1 and
 * a pull on the footer asks for the next page. onRequestEnd then replaces or appends the rows,
 * depending on currPage, and updates the pull view's paging. currPage is set when each request
 * goes out and is read when a reply comes back, so every reply is treated as the answer to the
 * latest request. A non-empty PEFUSHCOMMENT makes onResume reload from page 1.
 */
package cc.steam.sw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.adapter.CommentAdapter;
import cc.steam.sw.node.CommentNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.PullToRefreshView;

import java.util.List;

public class CommentActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

	public static int oid = 0;//从上一个页面获取当前商品的ID
	/**
	 * Being static, this adapter outlives any one instance; onCreate replaces it each time the
	 * screen is built.
	 */
	private static CommentAdapter commentAdapter = null;

	public static String PEFUSHCOMMENT = "";//发布评论返回刷新
	private List<CommentNode> commentNodes = null;//评论的集合

	PullToRefreshView mPullToRefreshView = null;
	ListView mListView = null;
	/**
	 * currPage is the page last requested, starting at 1; pageSize is the page count handed to the
	 * pull view, and pageNum is the row count that makes a full page.
	 */
	int currPage = 1;
	int pageSize = 1;
	int pageNum = 15;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Shows the header spinner at once, because onHeaderRefresh is called directly below
		// rather than by a pull.
		mPullToRefreshView.headerRefreshing();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.iv_write).setOnClickListener(this);
		// commentNodes is still null at this point; rows only arrive after the first reply is
		// parsed.
		commentAdapter = new CommentAdapter(commentNodes);
		mListView.setAdapter(commentAdapter);
		currPage = 1;
		onHeaderRefresh(mPullToRefreshView);

	}

	@Override
	public void onResume() {
		super.onResume();
		// As long as the flag stays non-empty, every resume reloads page 1.
		if (!"".equals(PEFUSHCOMMENT)) {
			onHeaderRefresh(mPullToRefreshView);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With no logged-in user, the request goes out with user id 0.
		long userId=0;
		if(SWApplication.getInstance().getUserNode()!=null){
			userId=SWApplication.getInstance().getUserNode().getId();
		}
		// currPage goes up before the request so that the reply is appended; onRequestFailed
		// lowers it again.
		HttpManager.getInstance().requestGet(Constants.getCommentsApi(++currPage, oid,userId), "", this);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		long userId=0;
		if(SWApplication.getInstance().getUserNode()!=null){
			userId=SWApplication.getInstance().getUserNode().getId();
		}
		// Starts again at page 1, so the reply replaces the list.
		HttpManager.getInstance().requestGet(Constants.getCommentsApi(currPage = 1, oid,userId), "", this);
	}

	public void resetPullToRefreshView(int size) {

		// A full page suggests more may follow: with pageNum 15, if page 2 returns 15 rows then
		// pageSize becomes 3, but if it returns 9 rows then pageSize stays 2, the same as
		// currPage.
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
		super.onRequestEnd(buf);
		commentNodes = ParseJson.parseCommentNodes(buf);//评论
		// A null parse result leaves both the list and the pull view as they were.
		if (commentNodes != null) {
			if (currPage == 1) {
				commentAdapter.setCommentNodes(commentNodes);
				commentAdapter.notifyDataSetChanged();
			} else {
				commentAdapter.addCommentNodes(commentNodes);
				commentAdapter.notifyDataSetChanged();
			}

			// An empty first page hides the list and shows rl_moren; an empty later page keeps the rows.
			if(currPage == 1 && commentNodes.size()==0){
				mPullToRefreshView.setVisibility(View.GONE);
				findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
			}else{
				mPullToRefreshView.setVisibility(View.VISIBLE);
				findViewById(R.id.rl_moren).setVisibility(View.GONE);
			}
			resetPullToRefreshView(commentNodes.size());
		}
	}

	@Override
	public void onRequestFailed() {
		super.onRequestFailed();
		// A failed footer load takes back its page and stops the footer.
		if (currPage > 1) {
			currPage--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_write:
				// The item id is passed through WriteCommentActivity's static field before that
				// screen starts.
				WriteCommentActivity.oid = oid;
				Intent intent = new Intent(this, WriteCommentActivity.class);
				startActivity(intent);
				break;
		}
	}
}
