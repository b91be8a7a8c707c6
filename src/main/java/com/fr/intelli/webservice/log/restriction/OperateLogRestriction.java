package com.fr.intelli.webservice.log.restriction;

/**
 * 管理日志查询条件: 时间段与分页
 */
public class OperateLogRestriction extends BaseLogRestriction {
}
