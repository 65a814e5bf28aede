// Stand-in for Apache Tika's total counter, which a caller hands in.
package org.apache.tika.pipes.pipesiterator

interface TotalCounter {
    /**
     * Only startTotalCount here; Tika's interface also has getTotalCount.
     */
    fun startTotalCount()
}
