package com.fr.intelli.webservice.log.restriction;

/**
 * 邮件日志查询条件: 时间段与分页
 */
public class EmailLogRestriction extends BaseLogRestriction {
}
