/*
 * Shows a grid of menu entries read from the local menu table and filtered by the parent node
 * passed in as "flag", then routes each tap to a destination. The click listener chooses by the
 * entry's node code. Some codes open a web page without login, either at a fixed URL or at the
 * row's stored address. Entries marked as end open another instance of this screen one level down.
 * All remaining entries first fetch an external login token over SOAP and then open WebActivity
 * with it. The adapter owns the displayed list, and the listener reads entries back from it by
 * position.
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

public class MenuActivity extends BaseActivity {
    GridView mMenuGv;
    private String titleName;
    /**
     * Parent-node value that selects which menu rows this screen shows; it is read from the intent
     * and passed to getChildMenus.
     */
    private String flag;
    private MyAdapter adapter;
    MeunDao meunDao;

    /**
     * Writes the two extras that onCreate reads back, and is also called from the click listener
     * to open a nested menu level.
     */
    public static void launch(Activity activity, String flag, String titleName) {
        Intent intent = new Intent(activity, MenuActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("titleName", titleName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The DAO has to be assigned before getChildMenus runs at the end of onCreate, because
        // that method reads every row through it.
        meunDao = AppApplication.getAppInstance().getDaoSession().getMeunDao();
        mMenuGv = (GridView) findViewById(R.id.menu_gv);
        // Expects to be started through launch, which supplies both the "titleName" and "flag"
        // extras.
        titleName = getIntent().getExtras().getString("titleName");
        flag = getIntent().getExtras().getString("flag");
        initTitle(titleName);
        adapter = new MyAdapter();
        mMenuGv.setAdapter(adapter);
        mMenuGv.setOnItemClickListener(onItemClickListener);
        // The adapter is attached first and filled afterwards; setData calls notifyDataSetChanged
        // so the grid redraws with the filtered entries.
        adapter.setData(getChildMenus(flag));
    }

    /**
     * Loads every stored row and filters in memory, keeping rows whose parent node equals flag, in
     * the order loadAll returns them. For example, rows with parent nodes "A", "B" and "A" and a
     * flag of "A" give a list of two beans. If nothing matches, or the DAO returns null, the list
     * is empty and the grid shows nothing.
     */
    private List<MeunBean> getChildMenus(String flag) {
        List<Meun> data = meunDao.loadAll();
        List<MeunBean> list = new ArrayList<>();
        if (data != null) {
            for (Meun meun : data) {
                if (meun.getParentNode().equals(flag)) {
                    // Copies each matching entity into a MeunBean, which is the type the adapter
                    // and the click listener work with.
                    list.add(new MeunBean(meun.getAddress(), meun.getCode(), meun.getImgurl(), meun.getName(), meun.getNode(), meun.getParentNode(), meun.getEnd(), meun.getIsBack()));
                }
            }
        }
        return list;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current list, so the bean is the entry that was
            // drawn in the tapped cell.
            MeunBean bean = adapter.getItem(position);
            // TZGG and GZDT each open their own fixed URL, not the address stored with the row.
            if (bean.getNode().equals("TZGG")) {
                String requestUrl = "http://rsj.gz.gov.cn/zwdt/tzgg/";
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), requestUrl, bean.getIsBack());
            } else if (bean.getNode().equals("GZDT")) {
                String requestUrl = "http://rsj.gz.gov.cn/zwdt/gzdt/";
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), requestUrl, bean.getIsBack());
            } else if (bean.getNode().equals("ZMHD")) {
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.getNode().equals("ZMHDZ2")) {
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.getNode().equals("ZMHDZ3")) {
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.getNode().equals("ZMHDZ4")) {
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.getNode().equals("ZMHDZ5")) {
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.getNode().equals("ZMHDZ6")) {
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), bean.getAddress(), bean.getIsBack());
            } else if (bean.getNode().equals("DDYY")) {
                String requestUrl = "http://gzlss.hrssgz.gov.cn:8086/gzlss_mobile/mobile/jgfw/ddyycx.xhtml";
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), requestUrl, bean.getIsBack());
            } else if (bean.getNode().equals("DDYD")) {
                String requestUrl = "http://gzlss.hrssgz.gov.cn:8086/gzlss_mobile/mobile/jgfw/ddyd.xhtml";
                WebNologinActivity.launch(MenuActivity.this, bean.getName(), requestUrl, bean.getIsBack());
            } else if (bean.isEnd()) {
                launch(MenuActivity.this, bean.getNode(), bean.getName());
            } else {
                // Every other node needs a login token first, so it goes through init instead of
                // opening a page directly.
                init(bean.getName(), bean.getNode(), bean.getIsBack());
            }

        }
    };

    /**
     * Holds the list shown in the grid; data stays null until setData is called, and getCount
     * reports zero in that state.
     */
    class MyAdapter extends BaseAdapter {
        List<MeunBean> data;

        @Override
        public int getCount() {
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
            // A recycled cell keeps its holder in the view tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.item_main_meun, null);
                hodler.meunNameTv = (TextView) convertView.findViewById(R.id.menu_name_tv);
                hodler.meunIv = (ImageView) convertView.findViewById(R.id.menu_iv);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            MeunBean bean = data.get(position);
            // Loads the entry's icon from its image URL; the default drawable is shown while
            // loading and stays if the load fails.
            Glide.with(MenuActivity.this).load(bean.getImgurl()).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(hodler.meunIv);
            hodler.meunNameTv.setText(bean.getName());
            return convertView;
        }

        /**
         * Replaces the list reference rather than copying it, then asks the grid to redraw.
         */
        public void setData(List<MeunBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the name text and icon views of one grid cell so getView can rebind without looking
     * them up again.
     */
    class ViewHodler {
        TextView meunNameTv;
        ImageView meunIv;
    }

    /**
     * Calls the SOAP method getExternalLoginToken with the device UUID and the type "Android". On
     * a result code of "0" it opens WebActivity with the entry's title, node code, the returned
     * token, the stored username and the isBack value. The progress dialog is shown before the
     * call and dismissed first in the callback, whatever the outcome.
     */
    private void init(final String title, final String code, final String isBack) {
        ProgressDialogUtils.showProgressDialog(this, "数据加载中...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("uuid", PlatformUtil.getUUID());
        map.put("type", "Android");
        WebServiceUtils.callWebService(Content.GET_TOKEN, "getExternalLoginToken", map, new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(SoapObject result) {
                ProgressDialogUtils.dismissProgressDialog();
                if (result != null) {
                    try {
                        // The first property of the SOAP response holds XML that PullParser turns
                        // into a Result. Any exception while parsing or launching is caught and
                        // shows the generic error toast.
                        Result outcome = PullParser.getInstance().getResultFromXml(result.getProperty(0).toString());
                        if (outcome.getCode().equals("0")) {
                            showToast("0获取WebService数据成功");
                            WebActivity.launch(MenuActivity.this, title, code, outcome.getToken(), SharePreUtil.getUsername(), isBack);
                        } else {
                            showToast("1获取WebService数据错误");
                        }
                    } catch (Exception e) {
                        showToast("错误");
                        e.printStackTrace();
                    }
                } else {
                    // A null result means no usable response came back, and it gets a separate
                    // error toast.
                    showToast("2获取WebService数据错误");
                }
            }
        });
    }

    /**
     * 获取验证的token
     */
    private void getVerificationToken(String code, String token, String idCard) {
        // Posts idCard, code and token as parameters to the H5 URL endpoint; the response is only
        // printed to standard output and errors are not reported.
        Map<String, String> map = new HashMap<>();
        map.put("idCard", idCard);
        map.put("code", code);
        map.put("token", token);
        OkHttpClientManager.postAsyn(Content.GET_H5_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                System.out.println("返回数据为：" + response);

            }
        }, map);
    }
}
