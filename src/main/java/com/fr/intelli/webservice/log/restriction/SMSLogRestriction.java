package com.fr.intelli.webservice.log.restriction;

/**
 * 短信日志查询条件: 时间段与分页
 */
public class SMSLogRestriction extends BaseLogRestriction {
}
