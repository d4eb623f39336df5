// 替身（stub）：平台库 com.calnelor.xplatframework 的控制器基类，本服务未用到其成员，故为空。
package com.calnelor.xplatframework.controller;

public class BaseController {
}
