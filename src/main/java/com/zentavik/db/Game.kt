/*
 * Mutable record of one game's pack, mode, level, hint and solution use, score, counts, finish
 * state and date strings.
 */
package com.zentavik.db

class Game {
    var id: Long = 0
    var pack: String? = null
    var mode: String? = null
    var realLevel: Int = 0
    var solutionRequested:Boolean = false
    var hintRequested: Int = 0
    var hintSeries: String? = null
    var score: Int = 0
    /**
     * Starts at 1, while the other counters start at 0.
     */
    var nb_try: Int = 1
    var nb_moves: Int = 0
    var finished:Boolean=false

    var sectionScore: Int=0

    var dateCrea: String? = null
    var dateMaj: String? = null
}
