/*
 * Serves log searches and exports under a path whose first segment is a version variable bound by
 * every handler. Search endpoints read a JSON restriction whose class matches the log kind, pass
 * it to the IntelliLogService singleton and wrap the result in Response.ok. Export endpoints
 * return void and hand the raw request and response to the service, which writes the output
 * itself. Exports carry LoginStatusChecker with TokenResource.COOKIE, and all but the operate-log
 * export also carry a DecisionControllerLog with type, item and operate keys.
 */
package com.fr.web.controller.log;

import com.fr.decision.log.ExecuteMessage;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.intelli.webservice.log.IntelliLogService;
import com.fr.intelli.webservice.log.restriction.BaseLogRestriction;
import com.fr.intelli.webservice.log.restriction.EmailLogRestriction;
import com.fr.intelli.webservice.log.restriction.ExecuteLogRestriction;
import com.fr.intelli.webservice.log.restriction.OperateLogRestriction;
import com.fr.intelli.webservice.log.restriction.SMSLogRestriction;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;

@Controller
@RequestMapping("/{version}")
public class IntelliLogResource {

    private static final String VERSION = "version";

    /**
     * Spring deserializes the JSON body into BaseLogRestriction before the call; other searches
     * take OperateLogRestriction, ExecuteLogRestriction, SMSLogRestriction or EmailLogRestriction,
     * so the body fields a client sends must match the class of the endpoint it calls.
     */
    @RequestMapping(
            value = "/error/log",
            method = POST
    )
    @ResponseBody
    public Response searchErrorLog(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable(VERSION) String version,
                                   @RequestBody BaseLogRestriction restriction) throws Exception {
        // Any exception from the service leaves the method through throws Exception and is handled
        // by Spring, so no Response.ok is produced for failed searches.
        return Response.ok(IntelliLogService.getInstance().searchErrorLog(restriction));
    }


    /**
     * Uses the same OperateLogRestriction body as the operate-log distinct-values endpoint, so one
     * filter object can drive both calls.
     */
    @RequestMapping(
            value = "/operate/log",
            method = POST
    )
    @ResponseBody
    public Response searchOperateLog(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable(VERSION) String version,
                                     @RequestBody OperateLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchOperateLog(restriction));
    }

    /**
     * produces restricts matching to requests whose Accept header admits
     * application/x-www-form-urlencoded; a client that sends an incompatible Accept gets a 406
     * instead of the export.
     */
    @RequestMapping(
            value = "/export/operate/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void exportOperateLog(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable(VERSION) String version) throws Exception {
        // No restriction is bound for exports; the service receives req and res whole and is
        // responsible for reading the request and writing the response.
        IntelliLogService.getInstance().exportOperateLog(req, res);
    }


    /**
     * columnName comes from the path and selects whose distinct values are returned under the
     * restriction; OperateMessage.class tells the service which log entity to query.
     */
    @RequestMapping(
            value = "/operate/log/{columnName}/values",
            method = POST
    )
    @ResponseBody
    public Response searchValueByColumnName(HttpServletRequest req, HttpServletResponse res,
                                            @PathVariable(VERSION) String version,
                                            @PathVariable("columnName") String columnName,
                                            @RequestBody OperateLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().getDistinctValueByColumn(OperateMessage.class, restriction, columnName));
    }


    /**
     * A GET with no restriction, so nothing from the request reaches the service call.
     */
    @RequestMapping(
            value = "/template/visit",
            method = GET
    )
    @ResponseBody
    public Response getTemplateVisit(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable(VERSION) String version) throws Exception {
        return Response.ok(IntelliLogService.getInstance().getTemplateVisitInfoFromAllNode());
    }


    /**
     * The visit-report, performance, frequency, visit-system, user-behavior and drill searches all
     * bind ExecuteLogRestriction and differ only in the service method that receives it.
     */
    @RequestMapping(
            value = "/visit/report/log",
            method = POST
    )
    @ResponseBody
    public Response searchVisitReportLog(HttpServletRequest req, HttpServletResponse res,
                                         @PathVariable(VERSION) String version,
                                         @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchVisitReportLog(restriction));
    }

    /**
     * Export counterpart of the visit-report search; its DecisionControllerLog keys differ from
     * those of the other exports only in the item value.
     */
    @RequestMapping(
            value = "/export/visit/report/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionControllerLog(type = "Dec-Log", item = "Dec-Report_Visit_Detail", operate = "Dec-Log_Output")
    public void exportVisitReportLog(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable(VERSION) String version) throws Exception {
        IntelliLogService.getInstance().exportVisitReportLog(req, res);
    }


    @RequestMapping(
            value = "/export/performance/detail/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionControllerLog(type = "Dec-Log", item = "Dec-Platform_Log_Performance_Monitoring_Detail", operate = "Dec-Log_Output")
    public void exportPerformanceDetailLog(HttpServletRequest req, HttpServletResponse res,
                                           @PathVariable(VERSION) String version) throws Exception {
        IntelliLogService.getInstance().exportVisitReportLog(req, res);
    }

    /**
     * User-behavior search; its export below is annotated with the Dec-Platform_Log_User_Behavior
     * item.
     */
    @RequestMapping(
            value = "/user/behavior/log",
            method = POST
    )
    @ResponseBody
    public Response searchUserBehaviorLog(HttpServletRequest req, HttpServletResponse res,
                                          @PathVariable(VERSION) String version,
                                          @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchUserBehaviorLog(restriction));
    }

    @RequestMapping(
            value = "/export/user/behavior/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionControllerLog(type = "Dec-Log", item = "Dec-Platform_Log_User_Behavior", operate = "Dec-Log_Output")
    public void exportUserBehaviorLog(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable(VERSION) String version) throws Exception {
        IntelliLogService.getInstance().exportUserBehaviorLog(req, res);
    }

    @RequestMapping(
            value = "/drill/user/behavior/log",
            method = POST
    )
    @ResponseBody
    public Response searchDrillUserBehaviorLog(HttpServletRequest req, HttpServletResponse res,
                                               @PathVariable(VERSION) String version,
                                               @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchDrillUserBehaviorLog(restriction));
    }

    /**
     * Carries the same DecisionControllerLog type, item and operate keys as the plain
     * user-behavior export, so the two exports share one key set.
     */
    @RequestMapping(
            value = "/export/drill/user/behavior/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionControllerLog(type = "Dec-Log", item = "Dec-Platform_Log_User_Behavior", operate = "Dec-Log_Output")
    public void exportDrillUserBehaviorLog(HttpServletRequest req, HttpServletResponse res,
                                           @PathVariable(VERSION) String version) throws Exception {
        IntelliLogService.getInstance().exportDrillUserBehaviorLog(req, res);
    }

    /**
     * Performance search; its export at /export/performance/log uses the
     * Dec-Platform_Log_Performance_Monitoring item.
     */
    @RequestMapping(
            value = "/performance/log",
            method = POST
    )
    @ResponseBody
    public Response searchPerformanceLog(HttpServletRequest req, HttpServletResponse res,
                                         @PathVariable(VERSION) String version,
                                         @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchPerformanceLog(restriction));
    }

    @RequestMapping(
            value = "/export/performance/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionControllerLog(type = "Dec-Log", item = "Dec-Platform_Log_Performance_Monitoring", operate = "Dec-Log_Output")
    public void exportPerformanceLog(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable(VERSION) String version) throws Exception {
        IntelliLogService.getInstance().exportPerformanceLog(req, res);
    }
    @RequestMapping(
            value = "/performance/detail/log",
            method = POST
    )
    @ResponseBody
    public Response searchPerformanceDetailLog(HttpServletRequest req, HttpServletResponse res,
                                               @PathVariable(VERSION) String version,
                                               @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchVisitReportLog(restriction));
    }

    /**
     * Report-frequency search; its export below is annotated with the
     * Dec-Platform_Log_Template_Popularity item.
     */
    @RequestMapping(
            value = "/report/frequency/log",
            method = POST
    )
    @ResponseBody
    public Response searchReportFrequencyLog(HttpServletRequest req, HttpServletResponse res,
                                             @PathVariable(VERSION) String version,
                                             @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchReportFrequencyLog(restriction));
    }


    @RequestMapping(
            value = "/export/report/frequency/log",
            method = POST,
            produces = "application/x-www-form-urlencoded"
    )
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionControllerLog(type = "Dec-Log", item = "Dec-Platform_Log_Template_Popularity", operate = "Dec-Log_Output")
    public void exportReportFrequencyLog(HttpServletRequest req, HttpServletResponse res,
                                         @PathVariable(VERSION) String version) throws Exception {
        IntelliLogService.getInstance().exportReportFrequencyLog(req, res);
    }

    /**
     * The visit-system search has no matching export endpoint in this class.
     */
    @RequestMapping(
            value = "/visit/system/log",
            method = POST
    )
    @ResponseBody
    public Response searchVisitSystemLog(HttpServletRequest req, HttpServletResponse res,
                                         @PathVariable(VERSION) String version,
                                         @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchVisitSystemLog(restriction));
    }

    /**
     * Shares its Java name with the operate-log lookup above; the overload is resolved by the
     * restriction's parameter type and Spring routes by path, so the two never clash.
     * ExecuteMessage.class makes the service read execute-log columns instead.
     */
    @RequestMapping(
            value = "/execute/log/{columnName}/values",
            method = POST
    )
    @ResponseBody
    public Response searchValueByColumnName(HttpServletRequest req, HttpServletResponse res,
                                            @PathVariable(VERSION) String version,
                                            @PathVariable("columnName") String columnName,
                                            @RequestBody ExecuteLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().getDistinctValueByColumn(ExecuteMessage.class, restriction, columnName));
    }

    /**
     * SMS records take their own SMSLogRestriction body and are served by getSMSRecords; this
     * class defines no export for them.
     */
    @RequestMapping(
            value = "/sms/log",
            method = POST
    )
    @ResponseBody
    public Response getSMSRecord(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable(VERSION) String version,
                                 @RequestBody SMSLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().getSMSRecords(restriction));
    }

    /**
     * A GET taking no input; the service's execute-type list is wrapped in Response.ok like the
     * search results.
     */
    @RequestMapping(
            value = "/execute/log/type",
            method = GET
    )
    @ResponseBody
    public Response getExecuteType(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable(VERSION) String version) throws Exception {
        return Response.ok(IntelliLogService.getInstance().getExecuteType());
    }

    /**
     * Email log search binds EmailLogRestriction from the JSON body; as with every search here,
     * the path's version segment is bound but not passed on to the service.
     */
    @RequestMapping(
            value = "/email/log",
            method = POST
    )
    @ResponseBody
    public Response searchEmailLog(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable(VERSION) String version,
                                   @RequestBody EmailLogRestriction restriction) throws Exception {
        return Response.ok(IntelliLogService.getInstance().searchEmailLog(restriction));
    }
}
