/*
 * Shows content items for the first title's address list in an XListView, filling it first from a
 * cached XML file on external storage and then from a fresh download. Downloads and parsing run
 * off the UI thread, in an AsyncTask, in per-request threads and in a ticker thread started in
 * onCreateView, and they report back only by posting arg1-coded messages to handler. After
 * onCreateView builds the adapter, contentBeansList and the adapter are changed only inside
 * handler. count is the index of the last page requested from the address list: load-more advances
 * it, messages 5 and 6 step it back, and a successful refresh resets it to 0. A cache file is
 * named by the hash code of its full request path, so a given path maps to the same file for every
 * read.
 */
package com.garvavia.any.fangshan.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.garvavia.any.fangshan.view.adapter.UWenmAdapter;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runnable is implemented for the ticker thread: run posts a refresh request every 61 minutes
 * until it is interrupted.
 */
public class News_CountiesFragment extends Fragment implements Runnable {
    /**
     * Restored from the arguments bundle in onCreateView; only element 0 and its address list are
     * read.
     */
    private List<ListTitleBean> titleBeansList;
    private Context context;
    /**
     * Starts empty and is replaced by the parsed cache in onCreateView; after that, message 1
     * clears and refills this same list object and message 2 appends to it.
     */
    private List<ContentBean> contentBeansList = new ArrayList<>();
    private ContentParser contentParser;
    private XListView contentListView;
    private UWenmAdapter adapter;
    /**
     * Kept across onCreateView calls, so the same inflated view is reused rather than inflated
     * again.
     */
    private View view;
    /**
     * Request path for page 0 of the first title; stays null when that title has no addresses,
     * which disables refresh and the startup download.
     */
    private String path;
    /**
     * Index into the first title's address list of the last page requested by load-more; 0 is the
     * page loaded at startup and by refresh.
     */
    private int count;
    /**
     * Ticker thread running run; onDestroyView interrupts it.
     */
    private Thread timer;

    public News_CountiesFragment() {
        this.contentParser = new ContentParser();
        this.count = 0;
    }

    /**
     * Stores the list in the arguments bundle under INEED so onCreateView can read it back,
     * including after the system re-creates the fragment; the list object must implement
     * Serializable or the cast throws ClassCastException.
     */
    public News_CountiesFragment(List<ListTitleBean> list) {
        this.titleBeansList = list;
        this.contentParser = new ContentParser();
        this.count = 0;
        Bundle args = new Bundle();
        args.putSerializable("INEED", (Serializable) list);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the list back from the arguments, so this fragment needs the arguments set by the
        // list constructor; the no-argument constructor sets none.
        titleBeansList = (List<ListTitleBean>) getArguments().getSerializable("INEED");
        this.context = inflater.getContext();
        if (view == null) {
            view = inflater.inflate(R.layout.news_item, null);
        }
        // A reused view can still be attached to the container of an earlier creation; detaching
        // it lets it be returned and added again, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (titleBeansList.size() > 0) {
            if (titleBeansList.get(0).getAddress().size() != 0) {
                // If the first title has no addresses, path stays null and there is no cache to
                // read.
                this.path = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(0).trim();
            }
            if (path != null) {
                // Cache location is fangshan/XML1 on external storage, with the file named by the
                // path's hash code, which can be negative and give a name such as -123.xml.
                String pathdir1 = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
                File file = new File(pathdir1);
                if (file.exists()) {
                    try {
                        // If parsing fails, the exception is only logged and the list stays as it
                        // was until the download arrives.
                        contentBeansList = contentParser.parserXml(pathdir1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        this.contentListView = (XListView) view.findViewById(R.id.content_listview);
        this.adapter = new UWenmAdapter(inflater.getContext(), contentBeansList);
        this.contentListView.setAdapter(adapter);
        // Load-more stays enabled even without a path; loadMore then reports the end through
        // message 4.
        this.contentListView.setPullLoadEnable(true);
        this.contentListView.setPullRefreshEnable(path != null);
        this.contentListView.setVerticalScrollBarEnabled(false);
        this.contentListView.setOnItemClickListener(itemClickListener);
        this.contentListView.setXListViewListener(listViewListener);
        // The cached XML is shown first, and this task then downloads fresh data, which replaces
        // the list through message 1. Without an address nothing is downloaded or refreshed.
        if (path != null) {
            new GetDataAsyncTasksk().execute(path);
            // A new ticker thread starts on every onCreateView call and ends in onDestroyView.
            timer = new Thread(this);
            timer.start();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            // Interrupting wakes run from its sleep, and run returns on InterruptedException,
            // which ends the ticker.
            timer.interrupt();
        }
    }


    /**
     * Runs downLoad off the UI thread; the result string is unused because downLoad reports
     * through handler messages.
     */
    public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            String path = (String) params[0];
            downLoad(path);
            return null;
        }
    }

    /**
     * Stops the header and footer loading indicators and stamps the current time as the refresh
     * time. The listener calls it right after starting the background work, so the indicators stop
     * before the download ends.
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
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment, and posts from worker threads are handled there.
     */
    private Handler handler = new Handler() {
        @SuppressLint("ValidFragment")
        @Override
        public void handleMessage(Message msg) {
            // arg1 codes: 0 starts a refresh. 1 replaces the list with the page in obj, goes back
            // to page 0 and scrolls to the top. 2 appends the page in obj and keeps the position at
            // the first new row. 3 to 6 show toasts; 5 and 6 also step count back to the page not
            // loaded.
            switch (msg.arg1) {
                case 0:
                    refresh();
                    break;
                case 1:
                    contentBeansList.clear();
                    contentBeansList.addAll((List<ContentBean>) msg.obj);
                    count = 0;
                    adapter.setList(contentBeansList);
                    adapter.notifyDataSetChanged();
                    contentListView.setSelection(0);
                    break;
                case 2:
                    // The size before the append is the index of the first new row: with 20 rows
                    // shown and a 20-row page appended, the selection moves to row 20.
                    int last = contentBeansList.size();
                    contentBeansList.addAll((List<ContentBean>) msg.obj);

                    adapter.setList(contentBeansList);
                    adapter.notifyDataSetChanged();
                    contentListView.setSelection(last);
                    break;
                case 3:
                    Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "没有更多的信息可以加载了", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    count--;
                    Toast.makeText(context, "很抱歉,没加载到最新信息!", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    count--;
                    Toast.makeText(context, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void run() {
        while (true) {

            try {
                // 61 * 60 * 1000 = 3,660,000 ms, so a refresh is requested every 61 minutes;
                // message 0 calls refresh on the handler thread, which starts its own download
                // thread.
                Thread.sleep(61 * 60 * 1000);
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Each call starts a new thread for page 0; downLoad posts message 1 on success or 3 on
     * failure, with no check for a refresh already running.
     */
    private void refresh() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                downLoad(path);
            }
        }).start();
    }

    private void downLoad(String url) {

        // Result codes as handled here: 1 means the file is saved and parseable. Any other value,
        // or a file that does not parse, is reported as an update failure (3).
        int s = DownloadXmlTOLocal.downloadXml(url);
        if (s == 1) {
            // Reads back the file for this url from the same cache location that onCreateView
            // reads.
            String pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(url.hashCode()) + ".xml";
            try {
                // The parsed list travels in the message, so each message carries its own page.
                Message msg = new Message();
                msg.obj = contentParser.parserXml(pathdirs);
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        } else {

            Message msg = new Message();
            msg.arg1 = 3;
            handler.sendMessage(msg);
        }

    }

    private void loadMore() {
        // count is advanced before the bounds check. With three addresses, calls load index 1,
        // then 2, and the third makes count 3 and posts message 4; message 4 does not step count
        // back, so later calls keep reporting the end until a successful refresh resets count to
        // 0.
        count++;
        // The size check keeps get(0) from running on an empty title list.
        if (titleBeansList.size() == 0 || count >= titleBeansList.get(0).getAddress().size()) {
            Message msg = new Message();
            msg.arg1 = 4;
            handler.sendMessage(msg);

        } else {
            final String path2 = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(count);
            if (path2 == null || "".equals(path2)) {
            } else {
                new Thread() {
                    @Override
                    public void run() {

                        int s = DownloadXmlTOLocal.downloadXml(path2);
                        // Result 1 parses and appends, while 2 and 4 post failure toasts that also
                        // step count back; any other result posts nothing and leaves count
                        // advanced.
                        if (s == 1) {
                            // The fangshan directory is created only when external storage is
                            // mounted, and only after the download has returned.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                File file = new File(Environment.getExternalStorageDirectory(), "fangshan");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                            }

                            try {
                                String local = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path2.hashCode()) + ".xml";
                                Message msg = new Message();
                                // Parsed on this worker thread; message 2 appends the page on the
                                // handler thread.
                                msg.obj = contentParser.parserXml(local);
                                msg.arg1 = 2;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.arg1 = 5;
                                handler.sendMessage(msg);
                            }
                        } else if (s == 2) {
                            Message msg = new Message();
                            msg.arg1 = 5;
                            handler.sendMessage(msg);
                        } else if (s == 4) {
                            Message msg = new Message();
                            msg.arg1 = 6;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();

            }
        }

    }

    /**
     * Both callbacks start background work and then call onLoad at once.
     */
    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            refresh();
            onLoad();
        }

        @Override
        public void onLoadMore() {
            loadMore();
            onLoad();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ShowDetialActivity.class);
            Bundle b = new Bundle();
            // Item positions are one higher than list indexes: row 1 opens contentBeansList item
            // 0.
            b.putSerializable("SHOWBEAN", contentBeansList.get(position - 1));
            intent.putExtras(b);
            startActivity(intent);
        }
    };

}
