/*
 * STAND-IN for the maker's web service client: turns an answer of the application server into text.
 */
package com.solrolin.epbwsc.util;

import com.epb.ap.ReturnValueManager;

public class ReturnValueManagerFormatter {

    public static String getFormattedReturnValueManagerInformation(ReturnValueManager returnValueManager) {
        return returnValueManager.getMsgID() + ": " + returnValueManager.getMsg();
    }

    private ReturnValueManagerFormatter() {
    }
}
