/*
 * An ad source entry whose natural order is by descending rank, so sorting a list puts the highest
 * rank first.
 */
package app.logdata

class RankedItem(
    var rank: Int,
    name: String,
    var label: String,
    var adUnitId: String,
    var timeoutSeconds: Int
) :
    Comparable<RankedItem> {
    override fun compareTo(other: RankedItem): Int {
        // For example, ranks 5 and 3 give -1, ranks 3 and 5 give 1, and equal ranks give 0.
        return if (rank == other.rank) 0 else if (rank > other.rank) -1 else 1
    }
}
