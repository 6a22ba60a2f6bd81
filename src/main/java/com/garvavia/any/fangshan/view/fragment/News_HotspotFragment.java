/*
 * Shows the first title's content pages in an XListView through AffairAdapter, starting from a
 * cached XML file on external storage and swapping in a fresh download. An AsyncTask at creation,
 * and a new thread for each pull-to-refresh or load-more, download and parse, then post arg1-coded
 * messages to handler, which rebinds the adapter, appends a page or shows msg.obj as a toast. The
 * refresh paths assign the parsed list to contentBeansList on the worker thread and send message 1
 * only to rebind; load-more instead passes its page in the message for the handler to append.
 * pageIndex tracks the last page requested: a successful refresh resets it to 0, and failed
 * load-more messages step it back.
 */
package com.garvavia.any.fangshan.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.AffairAdapter;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment showing the first title's content with AffairAdapter. Refresh reloads page 0, and
 * load-more appends the page at index pageIndex.
 */
public class News_HotspotFragment extends Fragment {
    /**
     * Read back from the arguments in onCreateView; only element 0's address list is used.
     */
    private List<ListTitleBean> titleBeansList;
    private Context context;
    /**
     * Replaced wholesale by the cache parse and by each successful refresh, and appended to by
     * message 3; the adapter is rebound with setList after each change.
     */
    private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();
    private ContentParser contentParser;
    private XListView contentListView;
    private AffairAdapter adapter;
    /**
     * Index into the first title's address list of the last page requested.
     */
    private int pageIndex;
    /**
     * Request path for page 0; null when the first title has no addresses, which disables refresh
     * and the startup download.
     */
    private String path;

    /**
     * Sets no arguments, while onCreateView reads the list from them.
     */
    public News_HotspotFragment() {
        contentParser = new ContentParser();
    }

    /**
     * Only the first title's address list is read. pageIndex starts at 0, the page loaded by onCreateView.
     */
    public News_HotspotFragment(List<ListTitleBean> list) {
        this.titleBeansList = list;
        contentParser = new ContentParser();
        Bundle args = new Bundle();
        args.putSerializable("INEED", (Serializable) list);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the INEED argument set by the list constructor.
        titleBeansList = (List<ListTitleBean>) getArguments().getSerializable("INEED");
        this.context = inflater.getContext();
        // A new view is inflated on every onCreateView call and gets a new adapter over
        // contentBeansList.
        View view = inflater.inflate(R.layout.news_item, null);

        if (titleBeansList.size() > 0) {
            if (titleBeansList.get(0).getAddress().size() != 0) {
                // If the address list is empty, path remains null and there is no cache to read.
                path = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(0).trim();
            }
            if (path != null) {
                // The cache file is named by the path's hash code under fangshan/XML1, the same
                // location the refresh paths read after downloading.
                String pathdir1 = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";

                File file = new File(pathdir1);
                if (file.exists()) {
                    try {
                        // A failed parse is only logged, leaving the previous list in place.
                        contentBeansList = contentParser.parserXml(pathdir1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        contentListView = (XListView) view.findViewById(R.id.content_listview);
        adapter = new AffairAdapter(inflater.getContext(), contentBeansList);
        contentListView.setAdapter(adapter);
        // Load-more stays on even with no path; onLoadMore then reports the end.
        contentListView.setPullLoadEnable(true);
        contentListView.setPullRefreshEnable(path != null);
        contentListView.setOnItemClickListener(itemClickListener);
        contentListView.setXListViewListener(listViewListener);
        // The cached file, if any, is displayed immediately. This task then re-downloads it and
        // swaps in the fresh list; without an address there is nothing to download.
        if (path != null) {
            new GetDataAsyncTasksk().execute(path);
        }
        return view;
    }

    /**
     * Stops both loading indicators and stamps the current time; the listener calls it right after
     * starting work, before results arrive.
     */
    protected void onLoad() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        contentListView.stopRefresh();
        contentListView.stopLoadMore();
        contentListView.setRefreshTime(str);
    }


    /**
     * Performs the same download and parse as onRefresh: result 1 with a parseable file sets the
     * list and pageIndex and posts message 1, and every other outcome posts message 2 with a
     * failure text.
     */
    public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            String path = (String) params[0];
            int s = DownloadXmlTOLocal.downloadXml(path);
            if (s == 1) {
                String pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
                try {
                    // Assigned before message 1 is posted, so the handler binds the new list.
                    contentBeansList = contentParser.parserXml(pathdirs);
                    pageIndex = 0;
                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.arg1 = 2;
                    msg.obj = "刷新失败";
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = "刷新失败";
                handler.sendMessage(msg);
            }
            return null;
        }
    }


    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 3 appends the load-more page in msg.obj and falls through to 1, which rebinds the
            // adapter to contentBeansList. 2 shows msg.obj as a long toast, so obj must be non-null.
            switch (msg.arg1) {
                case 3:
                    contentBeansList.addAll((List<ContentBean>) msg.obj);
                case 1:
                    adapter.setList(contentBeansList);
                    adapter.notifyDataSetChanged();
                    break;
                case 4:// 加载更多的这一页失败，下次重试这一页，接着按 2 提示
                    // If the load of page 2 fails, pageIndex drops back to 1, so the next
                    // load-more computes 2 and requests that page again.
                    pageIndex--;
                case 2:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ShowDetialActivity.class);
            Bundle b = new Bundle();
            // Row positions are one above list indexes: row 1 opens item 0.
            b.putSerializable("SHOWBEAN", contentBeansList.get(position-1));
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // The download and parse run on a worker thread, so the pull-to-refresh callback
            // returns at once.
            new Thread() {
                public void run() {
                    // Uses the field path, which is set only when the first title had an address.
                    int s = DownloadXmlTOLocal.downloadXml(path);
                    if (s == 1) {
                        String pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
                        try {
                            // Assigned on this worker thread before message 1 asks the handler to
                            // rebind.
                            contentBeansList = contentParser.parserXml(pathdirs);
                            pageIndex = 0;
                            Message msg = new Message();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.arg1 = 2;
                            msg.obj = "刷新失败";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 2;
                        msg.obj = "刷新失败";
                        handler.sendMessage(msg);
                    }
                }
            }.start();
            // Called while the download thread is still running, so the indicator stops
            // immediately.
            onLoad();
        }

        @Override
        public void onLoadMore() {
            // Every call advances pageIndex, including the call that reports the end.
            pageIndex += 1;
            // With three addresses, calls request pages 1 and 2; the third makes pageIndex 3 and
            // shows the end toast through message 2, which does not step back, so pageIndex keeps
            // growing until a successful refresh resets it to 0.
            if (titleBeansList.size() == 0 || pageIndex >= titleBeansList.get(0).getAddress().size()) {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = "没有更多的信息可以加载了";
                handler.sendMessage(msg);

            } else {

                // path2 is final so the anonymous thread below can capture it.
                final String path2 = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(pageIndex);
                new Thread() {
                    @Override
                    public void run() {
                        // A Looper is prepared on this worker thread, and Looper.loop below is
                        // reached only on success, after its looper has been quit.
                        Looper.prepare();
                        int s = DownloadXmlTOLocal.downloadXml(path2);
                        // Result 3 posts nothing, so pageIndex stays advanced and no toast
                        // appears.
                        if (s == 3) {
                        } else if (s == 4) {
                            Message msg = new Message();
                            msg.arg1 = 4;
                            msg.obj = "网络连接失败,请检查您网络是否可用!";
                            handler.sendMessage(msg);
                        } else if (s == 2) {
                            Message msg = new Message();
                            msg.arg1 = 4;
                            msg.obj = "很抱歉,没加载到最新信息!";
                            handler.sendMessage(msg);
                        } else if (s == 1) {

                            // The fangshan directory is created only if external storage is
                            // mounted, and only after the download has returned.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                File file = new File(Environment.getExternalStorageDirectory(), "fangshan");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                            }

                            try {
                                String local = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path2.hashCode()) + ".xml";
                                //通过生成File文件解析xml文件
                                ContentParser parser = new ContentParser();
                                List<ContentBean> page = parser.parserXml(local);
                                // Message 3 appends the page on the UI thread and redraws.
                                Message msg = new Message();
                                msg.arg1 = 3;
                                msg.obj = page;
                                handler.sendMessage(msg);
                                // Nothing is posted to this looper: quit first so loop() returns
                                // and the thread ends.
                                Looper.myLooper().quit();
                                Looper.loop();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.arg1 = 4;
                                msg.obj = "很抱歉,没加载到最新信息!";
                                handler.sendMessage(msg);
                            }
                        }

                        // The thread has no target Runnable, so Thread.run does nothing here.
                        super.run();
                    }
                }.start();

            }
            // Stops the indicators right away, whether the end was reached or a download thread
            // was started.
            onLoad();
        }
    };
}
