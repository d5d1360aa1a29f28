/*
 * Shows a home grid of top-level menu entries. They are read first from the local database, then
 * refreshed from the server, whose list replaces the stored rows before the grid is reloaded. A
 * tapped entry is routed by its node and flags: five fixed nodes open a page without login,
 * entries flagged as ends open a submenu screen, and the rest need a logged-in user. For a
 * logged-in user a token is fetched from a SOAP service before the page opens. Without a login,
 * both these entries and the personal area open the login page instead.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellenia.androidapp.AppApplication;
import com.tellenia.androidapp.R;
import com.tellenia.androidapp.bean.MeunBean;
import com.tellenia.androidapp.bean.MeunInfo;
import com.tellenia.androidapp.bean.Result;
import com.tellenia.androidapp.gen.Meun;
import com.tellenia.androidapp.gen.MeunDao;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.network.WebServiceUtils;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.tellenia.androidapp.utils.PullParser;
import com.tellenia.androidapp.utils.SharePreUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MainActivity extends BaseActivity {

    private GridView mMenuGv;
    MyAdapter adapter;
    MeunDao meunDao;
    private List<String> provinceList = new ArrayList<>();

    public static void launch(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initBaseActivity(this, this, false);

        findViewById(R.id.personal_layout).setOnClickListener(onClickListener);
        findViewById(R.id.image).setOnClickListener(onClickListener);

        mMenuGv = (GridView) findViewById(R.id.menu_gv);

        // The DAO comes from the application-wide session, so menu rows kept from an earlier run
        // can be shown before the network call returns.
        meunDao = AppApplication.getAppInstance()
                .getDaoSession().getMeunDao();

        adapter = new MyAdapter();
        mMenuGv.setAdapter(adapter);
        mMenuGv.setOnItemClickListener(onItemClickListener);

        // Cached rows fill the grid at once; getFunctionInfo overwrites them on success, and on
        // failure the cached grid stays.
        adapter.setData(findAll());
        getFunctionInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateVersion();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's filtered list of top-level entries, so it matches
            // the tapped tile.
            MeunBean bean = adapter.getItem(position);
            // Node checks run before the end flag, so these five nodes open a no-login page
            // whatever that flag holds; ZCFG2 uses a fixed address instead of the stored one.
            if (bean.getNode().equals("ZCFG2")) {
                String requestUrl = "http://portal.example/zwdt/gzdt/";
                WebNologinActivity.launch(MainActivity.this, bean.getName(), requestUrl, bean.getIsBack());
            } else if (bean.getNode().equals("ZCFG3")) {
                WebNologinActivity.launch(MainActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if(bean.getNode().equals("ZCFG4")) {
                WebNologinActivity.launch(MainActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if(bean.getNode().equals("ZCFG5")) {
                WebNologinActivity.launch(MainActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if(bean.getNode().equals("ZCFG6")) {
                WebNologinActivity.launch(MainActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.isEnd()) {
                MenuActivity.launch(MainActivity.this, bean.getNode(), bean.getName());
            } else {
                if (SharePreUtil.isLogin()) {
                    init(bean.getName(), bean.getNode(), bean.getIsBack());
                } else {
                    // Nothing about the tapped entry is passed to the login page; the arguments
                    // are empty strings and "0".
                    WebLoginActivity.launch(MainActivity.this, "", "", "", "", "0");
                }
            }
        }
    };

    /**
     * Only personal_layout has a case, so clicks on the image view, which also uses this listener,
     * do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.personal_layout:
                    if (SharePreUtil.isLogin()) {
                        PersonalActivity.launch(MainActivity.this);
                    } else {
                        WebLoginActivity.launch(MainActivity.this, "", "", "", "", "0");
                    }
                    break;
            }
        }
    };

    /**
     * The parameters are final so the callback can use them; on a "0" result code WebActivity
     * opens with the returned token and the stored username. The dialog is dismissed first on
     * every callback path.
     */
    private void init(final String title, final String code, final String isBack) {
        ProgressDialogUtils.showProgressDialog(MainActivity.this, "数据加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("uuid", PlatformUtil.getUUID());
        map.put("type", "Android");
        WebServiceUtils.callWebService(Content.GET_TOKEN, "getExternalLoginToken",
                map, new WebServiceUtils.WebServiceCallBack() {
                    @Override
                    public void callBack(SoapObject result) {
                        ProgressDialogUtils.dismissProgressDialog();
                        if (result != null) {
                            try {
                                // The result is parsed from the text of the first SOAP property; a
                                // missing property or a parse failure lands in the catch and shows
                                // the generic error toast.
                                Result outcome = PullParser.getInstance().getResultFromXml(result.getProperty(0).toString());
                                if (outcome.getCode().equals("0")) {
                                    System.out.println("-----MainActivity---");
                                    WebActivity.launch(MainActivity.this, title, code,
                                            outcome.getToken(), SharePreUtil.getUsername(), isBack);
                                } else {
                                    // The "1" and "2" prefixes tell a non-zero result code apart
                                    // from a null SOAP result.
                                    showToast("1获取WebService数据错误");
                                }
                            } catch (Exception e) {
                                showToast("错误");
                                e.printStackTrace();
                            }
                        } else {
                            showToast("2获取WebService数据错误");
                        }
                    }
                });
    }

    private void getFunctionInfo() {
        // A failed request is only printed, leaving the cached menu on screen.
        OkHttpClientManager.getAsyn(Content.FIND_MENU, new OkHttpClientManager.ResultCallback<MeunInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                System.out.println("失败");
            }

            @Override
            public void onResponse(MeunInfo response) {
                // Saving first and then re-reading makes the grid show exactly what the database
                // now holds, in load order.
                saveAll(response.getData());
                adapter.setData(findAll());
            }
        });
    }

    public void saveAll(List<MeunBean> data) {
        // All rows are deleted before inserting, so a null or empty list from the server leaves
        // the table empty and the grid blank.
        meunDao.deleteAll();
        if (data != null && data.size() > 0) {
            for (MeunBean bean : data) {
                meunDao.insert(new Meun(null, bean.getAddress(), bean.getCode(),
                        bean.getImgurl(), bean.getName(), bean.getNode(),
                        bean.getParentNode(), bean.isEnd(), bean.getIsBack()));
            }
        }
    }

    /**
     * A failure in loadAll is printed and gives an empty list. Each stored row is copied back into
     * a bean field by field, with getEnd feeding the end flag.
     */
    public List<MeunBean> findAll() {
        List<MeunBean> data = new ArrayList<>();
        List<Meun> list = null;
        try {
            list = meunDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (Meun meun : list) {
                data.add(new MeunBean(meun.getAddress(), meun.getCode(),
                        meun.getImgurl(), meun.getName(), meun.getNode(),
                        meun.getParentNode(), meun.getEnd(), meun.getIsBack()));
            }
        }
        return data;
    }

    /**
     * 菜单列表
     */
    class MyAdapter extends BaseAdapter {

        List<MeunBean> data;

        @Override
        public int getCount() {
            // Before the first setData the list is null, so the grid shows no items instead of
            // failing.
            return data == null ? 0 : data.size();
        }

        @Override
        public MeunBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            // Rows are recycled: the holder is stored as the view tag when a row is first inflated
            // and read back on reuse, so child views are looked up only once.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_main_meun, null);
                hodler.meunNameTv = (TextView) convertView.findViewById(R.id.menu_name_tv);
                hodler.meunIv = (ImageView) convertView.findViewById(R.id.menu_iv);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            MeunBean bean = data.get(position);
            // The default icon shows while an image loads and again if the load fails.
            Glide.with(MainActivity.this).load(bean.getImgurl())
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .into(hodler.meunIv);
            hodler.meunNameTv.setText(bean.getName());
            return convertView;
        }

        /**
         * Keeps only entries whose parent node equals "parent" and always installs a new list,
         * never null; null input empties the grid.
         */
        public void setData(List<MeunBean> data) {
            List<MeunBean> list = new ArrayList<>();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getParentNode().equals("parent")) {
                        list.add(data.get(i));
                    }
                }
            }
            this.data = list;
            notifyDataSetChanged();
        }
    }

    class ViewHodler {
        ImageView meunIv;
        TextView meunNameTv;
    }
}
