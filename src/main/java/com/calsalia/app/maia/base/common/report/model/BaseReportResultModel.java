/*
 * Abstract serializable base for report results, where each subclass says whether the result
 * succeeded through isOk and supplies the message that goes with it.
 */
package com.calsalia.app.maia.base.common.report.model;

import java.io.Serializable;

public abstract class BaseReportResultModel implements Serializable {

    public abstract boolean isOk();

    public abstract String getMessage();
}
