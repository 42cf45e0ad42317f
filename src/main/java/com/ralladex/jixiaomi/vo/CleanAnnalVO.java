/*
 * Plain data holder for one cleaning record: a size and a date, both longs with public fields.
 */
package com.ralladex.jixiaomi.vo;

/**
 * 描述：清理记录
 */
public class CleanAnnalVO {
    public long cleanSize;
    public long cleanDate;
}
