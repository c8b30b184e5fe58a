/*
 * Holds search filter choices as display strings, and each property setter derives numeric IDs
 * from them. Any string a setter does not recognize, "Unlimited" included, sets the related IDs to
 * null. The init block reassigns every property from the constructor arguments so the setters run,
 * because a property initializer writes the backing field without calling its setter.
 */
package com.elrimex.hookup.bean

class Filter(o_distance: String = "Unlimited",
             o_age: String = "Unlimited",
             o_height: String = "Unlimited",
             o_constellation: String = "Unlimited") {

    var distanceId: Int? = null

    var minAgeId: Int? = null

    var maxAgeId: Int? = null

    var minHeightId: Int? = null

    var maxHeightId: Int? = null

    var constellationId: Int? = null

    /**
     * The "<5km" initializer never sets distanceId, and init then overwrites it, so Filter() ends
     * with "Unlimited" and a null distanceId.
     */
    var distance: String = "<5km"
        set(value) {
            field = value
            // For example, distance = "<10km" gives distanceId 10.
            distanceId = when (value) {
                "<1km" -> 1
                "<5km" -> 5
                "<10km" -> 10
                else -> null
            }
        }

    var age: String = "Unlimited"
        set(value) {
            field = value
            // The keys use an en dash, so "20-29" typed with a plain hyphen falls to else and
            // clears both bounds. "20–29" yields 20 and 29.
            when (value) {
                "<20" -> {
                    minAgeId = 0
                    maxAgeId = 19
                }
                "20\u201329" -> {
                    minAgeId = 20
                    maxAgeId = 29
                }
                "30\u201339" -> {
                    minAgeId = 30
                    maxAgeId = 39
                }
                else -> {
                    minAgeId = null
                    maxAgeId = null
                }
            }
        }

    var height: String = "Unlimited"
        set(value) {
            field = value
            // Keys use curly quote and en dash characters and must match exactly. Adjacent ranges
            // share a bound: 160 ends the first range and starts the second.
            when (value) {
                "<5\u20193\u201d" -> {
                    minHeightId = 0
                    maxHeightId = 160
                }

                "5\u20194\u201d\u20135\u20197\u201d" -> {
                    minHeightId = 160
                    maxHeightId = 170
                }

                "5\u20198\u201d\u20136\u20190\u201d" -> {
                    minHeightId = 170
                    maxHeightId = 180
                }
                else -> {
                    minHeightId = null
                    maxHeightId = null
                }
            }
        }

    var constellation: String = "Unlimited"
        set(value) {
            field = value
            // IDs run from 1 for Aquarius to 12 for Capricorn; "Unlimited" gives null.
            constellationId = when (value) {
                "Aquarius" -> 1
                "Pisces" -> 2
                "Aries" -> 3
                "Taurus" -> 4
                "Gemini" -> 5
                "Cancer" -> 6
                "Leo" -> 7
                "Virgo" -> 8
                "Libra" -> 9
                "Scorpio" -> 10
                "Sagittarius" -> 11
                "Capricorn" -> 12
                else -> null
            }
        }

    /**
     * Assignment order does not matter, because each setter touches only its own IDs.
     */
    init {
        distance = o_distance
        age = o_age
        height = o_height
        constellation = o_constellation
    }
}
