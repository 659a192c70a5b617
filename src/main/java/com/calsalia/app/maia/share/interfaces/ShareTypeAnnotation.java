/*
 * Source-retained annotation whose constants name channel types. The values 1 to 4 match the type
 * numbers ShareDialog gives its ShareItem rows.
 */
package com.calsalia.app.maia.share.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareTypeAnnotation {
    int WEIXIN = 0x01;
    int WEIXIN_WORK = 0x02;
    int WEIXIN_CIRCLE = 0x03;
    int COPY = 0x04;
}
