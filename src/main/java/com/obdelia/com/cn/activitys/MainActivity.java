/*
 * Hosts two tabs, a bookshelf list and a user-center container, and showTab switches between them
 * using the launching intent's "id" extra or the two radio buttons. The bookshelf is reloaded from
 * the database on every resume for the current user. The user-center area gets a LoginFragment the
 * first time it is shown. The activity registers with CloseActivity so that exiting the app can
 * finish it.
 */
package com.obdelia.com.cn.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.fragment.LoginFragment;

/**
 * 主界面：书架和个人中心两个标签，由 int 参数 "id" 选择
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ListView bookshelf;
	private View usercenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		CloseActivity.add(this);
		bookshelf = (ListView) findViewById(R.id.bookshelf_list);
		usercenter = findViewById(R.id.usercenter_content);
		findViewById(R.id.main_bookshelf).setOnClickListener(this);
		findViewById(R.id.main_usercenter).setOnClickListener(this);
		// Any id other than main_usercenter shows the bookshelf, including the default used when
		// the extra is missing.
		showTab(getIntent().getIntExtra("id", R.id.main_bookshelf));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 书架：登录用户（未登录为 "0"）的书名
		DBAdapter db = new DBAdapter(this);
		db.open();
		String uid = BookApp.getCurrentUser() != null ? BookApp.getCurrentUser().getUid() : "0";
		// The database is opened and closed around this single query, so the adapter holds only
		// the returned list of titles.
		bookshelf.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, db.queryBookTitles(uid)));
		db.close();
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId());
	}

	private void showTab(int id) {
		boolean shelf = id != R.id.main_usercenter;
		bookshelf.setVisibility(shelf ? View.VISIBLE : View.GONE);
		usercenter.setVisibility(shelf ? View.GONE : View.VISIBLE);
		((RadioButton) findViewById(shelf ? R.id.main_bookshelf : R.id.main_usercenter)).setChecked(true);
		// The fragment is added only once; later calls find it already in the container and leave
		// it in place.
		if (!shelf && getSupportFragmentManager().findFragmentById(R.id.usercenter_content) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.usercenter_content, new LoginFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the whole app through BookApp.exitApp rather than finishing only this
		// activity.
		BookApp.exitApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from CloseActivity's list so the list no longer holds it after
		// destruction.
		CloseActivity.remove(this);
	}
}
