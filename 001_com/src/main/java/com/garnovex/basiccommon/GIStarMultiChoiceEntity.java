/*
 * Plain data holder that pairs a label symbol index with a display name, using public fields with
 * matching getters and setters; @Keep stops code shrinking from removing or renaming it.
 */
package com.garnovex.basiccommon;

import android.support.annotation.Keep;

/**
 * 此类作为编码下拉对话框的数据实体列
 * 提供一个数据项的符号索引和名称
 *
 */

@Keep
public class GIStarMultiChoiceEntity {
    public int nLabelSymbolIndex;
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getnLabelSymbolIndex() {
        return nLabelSymbolIndex;
    }

    public void setnLabelSymbolIndex(int nLabelSymbolIndex) {
        this.nLabelSymbolIndex = nLabelSymbolIndex;
    }
}
