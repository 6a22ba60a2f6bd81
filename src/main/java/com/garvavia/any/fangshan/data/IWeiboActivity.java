/*
 * Callback contract for screens waiting on a server reply: init receives a TaskInfo, refresh
 * receives the result.
 */
package com.garvavia.any.fangshan.data;

import com.garvavia.any.fangshan.data.bean.TaskInfo;

/**
 * 等待服务器应答的界面：param[0] 为状态，param[1] 为服务器返回码
 */
public interface IWeiboActivity {

	void init(TaskInfo taskInfo);

	void refresh(Object... param);
}
