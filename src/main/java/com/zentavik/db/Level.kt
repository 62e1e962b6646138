/*
 * Mutable record of one level's pack, mode and position by section and sublevel, its sublevel
 * count, pattern and solution strings, links, goal and move count.
 */
package com.zentavik.db

class Level {
    var id: Long = 0
    var pack: String? = null
    var mode: String? = null
    var realLevel: Int = 0
    var section: Int = 0
    var sublevel: Int = 0
    var nbSublevel: Int = 0
    var openingPattern: String? = null
    var sublevelPattern: String? = null
    var sectionPattern: String? = null
    var solutionSeries: String? = null
    var links: String? = null
    var goal: String? = null
    var nbMoves: Int = 0
}
