package com.garvavia.any.fangshan.data.bean;

/**
 * 交给 IWeiboActivity.init 的任务信息
 */
public class TaskInfo {
}
