// Stand-in for Apache Tika's async processor: it starts and keeps the total counter.
package org.apache.tika.pipes.async

import org.apache.tika.pipes.pipesiterator.TotalCounter

class AsyncProcessor {
    var counter: TotalCounter? = null

    companion object {
        fun startCounter(processor: AsyncProcessor, counter: TotalCounter) {
            counter.startTotalCount()
            processor.counter = counter
        }
    }
}
