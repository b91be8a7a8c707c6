/*
 * Stand-in for FineReport's com.fr.decision.log.DeclareTypeConstants: the DeclareRecordType marks that count as
 * a view, an export and a print of a template.
 */
package com.fr.decision.log;

import com.fr.general.DeclareRecordType;

public class DeclareTypeConstants {

    public static final int[] VIEW_TYPES = {
            DeclareRecordType.WEB_PAGE_VIEW.getTypeMark(), DeclareRecordType.WEB_WRITE_VIEW.getTypeMark()};
    public static final int[] EXPORT_TYPES = {
            DeclareRecordType.EXPORT_PDF.getTypeMark(), DeclareRecordType.EXPORT_EXCEL.getTypeMark(), DeclareRecordType.EXPORT_WORD.getTypeMark()};
    public static final int[] PRINT_TYPES = {
            DeclareRecordType.PRINT_PDF.getTypeMark(), DeclareRecordType.PRINT_NATIVE.getTypeMark()};
}
