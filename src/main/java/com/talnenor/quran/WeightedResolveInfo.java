/*
 * Pairs a ResolveInfo with a mutable float weight and orders, compares and hashes entries by that
 * weight alone. compareTo puts larger weights first, while equals and hashCode both use the
 * weight's bit pattern and so agree with each other. Two entries with equal weights are equal
 * whatever their ResolveInfo.
 */
package com.talnenor.quran;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A resolved activity together with a weight; sorts by descending weight.
 */
public final class WeightedResolveInfo implements Comparable
{
    public float weight;
    final ResolveInfoChooser outer;
    public final ResolveInfo resolveInfo;
    
    public WeightedResolveInfo(final ResolveInfoChooser outer, final ResolveInfo resolveInfo) {
        this.outer = outer;
        this.resolveInfo = resolveInfo;
    }
    
    public final int compareTo(final Object o) {
        // For non-negative weights the bit patterns rise with the value. With this at 1.0 and o at
        // 2.0 the result is positive, so the heavier o sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo)o).weight) - Float.floatToIntBits(this.weight);
    }
    
    public final boolean equals(final Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        }
        else if (o == null) {
            equal = false;
        }
        else if (this.getClass() != o.getClass()) {
            equal = false;
        }
        else {
            final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)o;
            // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0.
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(weightedResolveInfo.weight)) {
                equal = false;
            }
            else {
                equal = true;
            }
        }
        return equal;
    }
    
    public final int hashCode() {
        return 31 + Float.floatToIntBits(this.weight);
    }
    
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal(float) prints the exact binary value, so a weight of 0.1 shows as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
