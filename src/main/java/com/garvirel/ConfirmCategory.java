/*
 * Shows one level of cooperation areas at a time and returns the row the user picks. loadAllData
 * fetches the children of the given parent on an AsyncTask and hands them to renderAll, which
 * wraps each entry in a string map for a new SingleTreeAdapter. The adapter's callbacks either
 * finish with the chosen row or start another load for the row's children. Each load replaces the
 * list, and the level is held only in the parent argument of the running load.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.garvirel.core.model.Category;
import com.garvirel.core.model.GetChildCategoryResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the cooperation areas from the top level down, opening a row's children when it has some;
 * it has no parent tracking, and choosing a row returns "category" and "category_name" with result
 * code 666.
 */
public class ConfirmCategory extends AppCompatActivity {
	ProgressDialog  progressDialog;
	LinearLayoutManager allLayoutManager=null;
	private RecyclerView alllist=null;

	private SingleTreeAdapter allAdapter;
	/**
	 * Sent back as "changed" by the menu and back-key exits.
	 */
	Boolean changed=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_type);

		//设置toolbar OK
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		//获取ActionBar
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);


		//定义列表视图
		alllist = (RecyclerView)findViewById(R.id.id_type_list);
		allLayoutManager =new LinearLayoutManager(this);
		allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		alllist.setLayoutManager(allLayoutManager);
		alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));//添加分割线


		//设置标题
		setTitle("请选择合作领域");
		//加载数据
		loadAllData("");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Any menu item, including the up arrow, finishes with RESULT_CANCELED and only the
		// "changed" flag, no category.
		intent.putExtra("changed",changed);
			setResult(RESULT_CANCELED, intent);
		finish();
		return true;
	}


	/**
	 * 加载所有的合作领域
	 */
	private void loadAllData(final String parent){
		progressDialog =new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage("拼命加载中······");
		progressDialog.show();
		new AsyncTask<Void,Void,GetChildCategoryResponse>(){
			@Override
			protected GetChildCategoryResponse doInBackground(Void... params) {
				// The third argument is passed empty; the call runs synchronously on the
				// background thread.
				Call<GetChildCategoryResponse> call= ServiceFactory.get(AccountService.class)
						.getChildCategory(parent, WoyaoooApplication.userId, "");
				try {
					Response<GetChildCategoryResponse> response = call.execute();
					// A non-success HTTP status yields a null body, which onPostExecute treats
					// like an IOException: the dialog closes and the old list stays.
					return response.body();
				} catch (IOException e) {
					e.printStackTrace();
					return  null;
				}
			}

			@Override
			protected void onPostExecute(GetChildCategoryResponse mRs) {
				progressDialog.dismiss();
				if (mRs == null) {
					return;
				}
				renderAll(mRs.getCategoryList());
			}

			@Override
			protected void onCancelled() {
				progressDialog.dismiss();
			}
		}.execute();



	}


	//展示所有的子项
	private void renderAll(ArrayList<Category> dataList){
		ArrayList<Map<String,String>> lstdata = new ArrayList<Map<String,String>>();

		// Unlike the business picker, no entry is skipped, and an "image" key is included for each
		// row.
		for(Category entity:dataList){
			Map<String ,String>  m = new HashMap<String,String>();
			m.put("no",entity.getNo());
			m.put("name",entity.getName());
			m.put("description",entity.getDescription());
			m.put("image",entity.getImage());
			m.put("childs",""+entity.getChilds());
			lstdata.add(m);
		}
		allAdapter =new SingleTreeAdapter(this,lstdata);
		allAdapter.setChangedHandler(new SingleTreeAdapter.Changed() {
			@Override
			public void itemSelected(Map<String, String> cat) {
				Intent intent = new Intent();
				intent.putExtra("category", cat.get("no"));
				intent.putExtra("category_name", cat.get("name"));
				// 666 is the custom code the caller checks for a real choice; the menu and back
				// exits use RESULT_CANCELED.
				setResult(666, intent);
				finish();
			}

			@Override
			public void itemGetChildren(Map<String, String> cat) {
				// As in FilterCategory, the row's name is sent as the parent key.
				loadAllData(cat.get("name"));
			}
		});
		alllist.setAdapter(allAdapter);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only result code 666 is handled; a demand_id of 0, also the default when the extra is
		// missing, ends this activity with RESULT_CANCELED and changed false, while any other id
		// is passed up with 666 and changed true.
		if(resultCode==666){
			Intent aintent = new Intent();
			Integer demand_id=0;
			demand_id = data.getIntExtra("demand_id",0);
			if(demand_id==0){
				aintent.putExtra("demand_id",demand_id);
				aintent.putExtra("changed",false);
				setResult(RESULT_CANCELED, aintent);
				finish();
			}else{
				aintent.putExtra("demand_id",demand_id);
				aintent.putExtra("changed",true);
				setResult(666,aintent);
				finish();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {  //捕获后退事件
		// Back always leaves the activity, whatever level is shown, and returns true so the key is
		// consumed.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("changed",changed);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
