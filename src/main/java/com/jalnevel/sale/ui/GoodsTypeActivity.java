/*
 * Lets the user drill through a category tree in two panes and returns the chosen Category as the
 * activity result under "type". The left pane (bigList) shows the current level, and the right
 * pane (smallList) shows the children of the selected left row. When online and not probational,
 * children come from CategoryLoadTask results delivered over the event bus; otherwise they come
 * from the local CategoryDao. Tapping a right-pane row moves that list into the left pane and
 * increments level, saving the previous left list and selection in per-level fields so handleBack
 * can restore them in reverse.
 */
package com.jalnevel.sale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.adapter.CategoryAdapter;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.dao.CategoryDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.event.EventSubscriber;
import com.jalnevel.sale.task.CategoryLoadTask;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import org.greenrobot.eventbus.Subscribe;

public class GoodsTypeActivity extends BaseActivity {

    /**
     * Backing list for the left pane, shared by reference with bigAdapter, so it is changed in
     * place with clear and addAll and then followed by notifyDataSetChanged instead of being
     * reassigned.
     */
    private List<Category> bigList = new ArrayList<Category>();
    private List<Category> smallList = new ArrayList<Category>();
    /**
     * Snapshots of the left pane, taken when descending from levels 1, 2 and 3; each is filled on
     * descent and cleared on the matching back step.
     */
    private List<Category> savedLevel1List = new ArrayList<Category>();
    private List<Category> savedLevel2List = new ArrayList<Category>();
    private List<Category> savedLevel3List = new ArrayList<Category>();
    private TextView bigCountView;
    private TextView smallCountView;
    private CategoryAdapter bigAdapter;
    private CategoryAdapter smallAdapter;
    /**
     * Depth of the left pane, from 1 to 4; at 4 a right-pane tap returns a result instead of
     * descending again.
     */
    private int level = 1;
    /**
     * Left-pane selections saved alongside the snapshot lists of the same level, and restored with
     * them by handleBack.
     */
    private int savedLevel1Position;
    private int savedLevel2Position;
    private int savedLevel3Position;

    /**
     * Last row tapped in either pane; its item_clsno is the parent key for the next child load.
     */
    private Category selectedCategory;
    private QueryBuilder<Category> categoryQuery;
    private CategoryDao categoryDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type);

        // Registration comes before initViews because initViews may call connectDatabase, whose
        // outcome arrives as a Result event to resultSubscriber.
        EventBusHelper.register(this,resultSubscriber);
        initViews();
    }


    private void initViews() {
        setTopBarTitle(getString(R.string.goods_type_title));
        setSubmitText(getString(R.string.app_button_sure));

        ListView bigListView = (ListView)findViewById(R.id.lv_type_big);
        ListView smallListView = (ListView)findViewById(R.id.lv_type_small);
        bigCountView = (TextView)findViewById(R.id.tv_big_count);
        smallCountView = (TextView)findViewById(R.id.tv_small_count);

        bigAdapter = new CategoryAdapter(this, "BIG", bigList);
        bigListView.setAdapter(bigAdapter);
        smallAdapter = new CategoryAdapter(this, "SMALL", smallList);
        smallListView.setAdapter(smallAdapter);

        bigListView.setOnItemClickListener(bigItemClickListener);
        smallListView.setOnItemClickListener(smallItemClickListener);

        categoryDao = daoSession.getCategoryDao();
        // Online: load categories from the remote database; otherwise read them from the local DAO
        if(NetworkUtils.isNetworkAvailable(this) && !BaseApplication.getInstance().isProbational()){
            progressDialog.show();
            connectDatabase();
        }else{
            categoryDao = daoSession.getCategoryDao();
            // Root categories are the rows whose Parent_clsno equals the empty string.
            categoryQuery = categoryDao.queryBuilder().where(CategoryDao.Properties.Parent_clsno.eq(""));
            bigList.addAll(categoryQuery.list());
            bigAdapter.notifyDataSetChanged();
            // With no root rows there is no first row to expand, so the right pane stays empty.
            if(bigList.size() > 0){
                categoryQuery = categoryDao.queryBuilder().where(CategoryDao.Properties.Parent_clsno.eq(bigList.get(0).getItem_clsno()));
                smallList.addAll(categoryQuery.list());
                smallAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Drives the online chain by result code: SQL_SUCCESS stores the connection and starts a load
     * with an empty parent number, SQL_BIG_TYPE fills the left pane and requests the first row's
     * children, and SQL_SMALL_TYPE fills the right pane and closes the progress dialog.
     */
    private EventSubscriber resultSubscriber = new EventSubscriber() {
        @Subscribe
        public void onEvent(Result result) {
            if("SQL_SUCCESS".equals(result.getCode())){
                if(result.isSuccess()){
                    dbConnection = result.getConn();
                    new CategoryLoadTask(dbConnection, "").execute();
                }else{
                    dismissProgressDialog();
                    // The snackbar stays until dismissed, and its action repeats the connect step,
                    // which restarts the same chain.
                    Snackbar.make(findViewById(android.R.id.content),"数据库连接失败",Snackbar.LENGTH_INDEFINITE).setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressDialog.show();
                            connectDatabase();
                        }
                    }).show();
                }
            }
            if("SQL_BIG_TYPE".equals(result.getCode())){
                List<Category> categoryList = result.getCategoryList();
                bigList.addAll(categoryList);
                if(bigList.size() > 0){
                    new CategoryLoadTask(dbConnection, bigList.get(0).getItem_clsno()).execute();
                }
                bigAdapter.notifyDataSetChanged();
            }
            if("SQL_SMALL_TYPE".equals(result.getCode())){
                dismissProgressDialog();
                List<Category> categoryList = result.getCategoryList();
                // Clearing first makes each child result replace the right pane instead of adding
                // to the previous parent's children.
                smallList.clear();
                smallList.addAll(categoryList);
                smallAdapter.notifyDataSetChanged();
            }
        }

        @Subscribe
        public void onEvent(String message) {
            dismissProgressDialog();
            showToast(message);
        }
    };

    AdapterView.OnItemClickListener bigItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            smallList.clear();
            smallAdapter.clear();
            bigAdapter.setSelectedPosition(position);
            // The tapped left row becomes the parent whose children fill the right pane.
            selectedCategory = bigList.get(position);
            // Online, the children arrive asynchronously and replace the right pane in the SQL_SMALL_TYPE
            // branch. Offline, they are read synchronously from the DAO.
            if(NetworkUtils.isNetworkAvailable(GoodsTypeActivity.this) && !BaseApplication.getInstance().isProbational()){
                new CategoryLoadTask(dbConnection, selectedCategory.getItem_clsno()).execute();
            }else{
                categoryQuery = categoryDao.queryBuilder().where(CategoryDao.Properties.Parent_clsno.eq(selectedCategory.getItem_clsno()));
                smallList.addAll(categoryQuery.list());
                smallAdapter.notifyDataSetChanged();
            }
        }
    };
    AdapterView.OnItemClickListener smallItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedCategory = smallList.get(position);
            // At the deepest level a right-pane tap returns the tapped row immediately as the
            // result.
            if(level == 4){
                Intent intent = new Intent();
                intent.putExtra("type", selectedCategory);
                setResult(RESULT_OK, intent);
                finishWithAnimation();
            }else{
                // Go one level deeper: remember the current left list and selection so back can restore them
                String title = "";
                // Example: at level 1, tapping right row 2 saves the left list and its position
                // into savedLevel1List and savedLevel1Position. The old right list then becomes
                // the left pane with row 2 selected, level becomes 2, and that row's children load
                // on the right.
                if(level == 1){
                    savedLevel1Position = bigAdapter.getSelectedPosition();
                    savedLevel1List.addAll(bigList);
                    title = "三级分类";
                }
                if(level == 2){
                    savedLevel2Position = bigAdapter.getSelectedPosition();
                    savedLevel2List.addAll(bigList);
                    title = "四级分类";
                }
                if(level == 3){
                    savedLevel3Position = bigAdapter.getSelectedPosition();
                    savedLevel3List.addAll(bigList);
                    title = "五级分类";
                }
                bigList.clear();
                bigList.addAll(smallList);
                smallList.clear();
                bigAdapter.setSelectedPosition(position);
                level++;
                // Header labels shift left with the lists: the left header takes the right
                // header's text, and the right header gets the title of the new child level.
                bigCountView.setText(smallCountView.getText().toString());
                smallCountView.setText(title);
                if(NetworkUtils.isNetworkAvailable(GoodsTypeActivity.this) && !BaseApplication.getInstance().isProbational()){
                    new CategoryLoadTask(dbConnection, selectedCategory.getItem_clsno()).execute();
                }else{
                    categoryQuery = categoryDao.queryBuilder().where(CategoryDao.Properties.Parent_clsno.eq(selectedCategory.getItem_clsno()));
                    smallList.addAll(categoryQuery.list());
                    smallAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void handleBack() {
        // Reverses one descent. The left list moves back to the right pane, and the snapshot saved
        // one level up returns to the left pane with its saved selection. The snapshot is then
        // cleared so the next descent from that level starts empty. Example: at level 3,
        // savedLevel2List and savedLevel2Position are restored and level becomes 2.
        if(level > 1){
            smallList.clear();
            smallList.addAll(bigList);

            bigList.clear();
            String title = "";
            int position = 0;

            // Only one of these branches runs, because all three compare level before the
            // decrement at the end.
            if(level == 4){
                bigList.addAll(savedLevel3List);
                position = savedLevel3Position;
                savedLevel3List.clear();
                title = "三级分类";
            }
            if(level == 3){
                bigList.addAll(savedLevel2List);
                position = savedLevel2Position;
                savedLevel2List.clear();
                title = "二级分类";
            }
            if(level == 2){
                bigList.addAll(savedLevel1List);
                position = savedLevel1Position;
                savedLevel1List.clear();
                title = "一级分类";
            }

            smallCountView.setText(bigCountView.getText().toString());
            bigCountView.setText(title);

            bigAdapter.setSelectedPosition(position);
            // Keeps selectedCategory consistent with the restored left-pane selection.
            selectedCategory = bigList.get(position);
            smallAdapter.notifyDataSetChanged();

            level--;
        }else{
            // At level 1, back leaves the screen without setting a result.
            finishWithAnimation();
        }
    }

    @Override
    public void onSubmit(View view) {
        // The submit button returns the left pane's selected category at any level; with an empty
        // left pane the activity finishes without setting a result.
        if(bigList.size() > 0){
            Intent intent = new Intent();
            intent.putExtra("type", bigAdapter.getSelectedCategory());
            setResult(RESULT_OK, intent);
            finishWithAnimation();
        }else{
            finishWithAnimation();
        }
    }
}
