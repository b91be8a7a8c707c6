/*
 * Stand-in for FineReport's com.fr.general.DeclareRecordType: the kinds of template execution the platform records
 * (the type of an ExecuteMessage is a mark of these); the type string ends an i18n key "Fine-Engine_...".
 */
package com.fr.general;

public enum DeclareRecordType {
    WEB_PAGE_VIEW(0, "Page_View"),
    WEB_WRITE_VIEW(1, "Write_View"),
    EXPORT_PDF(2, "Export_PDF"),
    EXPORT_EXCEL(3, "Export_Excel"),
    EXPORT_WORD(4, "Export_Word"),
    PRINT_PDF(5, "Print_PDF"),
    PRINT_NATIVE(6, "Print_Native");

    private final short typeMark;
    private final String typeString;

    DeclareRecordType(int typeMark, String typeString) {
        this.typeMark = (short) typeMark;
        this.typeString = typeString;
    }

    public short getTypeMark() {
        return typeMark;
    }

    public String getTypeString() {
        return typeString;
    }
}
