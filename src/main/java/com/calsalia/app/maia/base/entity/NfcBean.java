/*
 * Mutable NFC card record holding block data, card number and an identifier. The build overloads
 * all funnel into the three-argument form.
 */
package com.calsalia.app.maia.base.entity;

public class NfcBean {

    /**
     * 卡块信息 data
     */
    public String Info;
    /**
     * 卡号
     */
    public String CardNo;
    /**
     * 标识符
     */
    public String Identifier;

    /**
     * Arguments go to CardNo, Info and Identifier, which is not the field declaration order. A
     * null argument leaves that field null, the same as its default.
     */
    public static NfcBean build(String no, String data, String identifier) {
        NfcBean bean = new NfcBean();
        if (no != null) {
            bean.CardNo = no;
        }
        if (data != null) {
            bean.Info = data;
        }
        if (identifier != null) {
            bean.Identifier = identifier;
        }
        return bean;
    }

    /**
     * Takes data then identifier and leaves CardNo null. For example, build("A1", "id9") sets Info
     * to "A1" and Identifier to "id9".
     */
    public static NfcBean build(String data, String identifier) {
        return build(null, data, identifier);
    }

    /**
     * Fills only Info, leaving CardNo and Identifier null.
     */
    public static NfcBean build(String data) {
        return build(null, data, null);
    }

}
