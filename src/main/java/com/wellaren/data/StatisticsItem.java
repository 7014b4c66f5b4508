/*
 * A label and value pair, both plain strings, for one statistics card row.
 */
package com.wellaren.data;

/**
 * One row of the statistics card.
 */
public final class StatisticsItem {
    public String label;
    public String value;
}
