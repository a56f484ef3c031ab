/*
 * Describes one Gson-deserialized condition on an event parameter and tests it against a map of
 * input values. match looks up the input under the condition's name and dispatches on type to a
 * per-type matcher. Each matcher coerces both sides and then applies the operation. A missing key,
 * a value of the wrong kind, or an unknown type or operation yields false rather than an error.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

class EventParam {

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("operation")
    lateinit var operation: String

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("value")
    var value: Any? = null

    /**
     * from and to are read only by the "//" int operation. from is the first matching position and
     * to is the last allowed one.
     */
    @SerializedName("from")
    var valueFrom: Int? = null

    @SerializedName("to")
    var valueTo: Int? = null
}

private val SIMPLE_DATE_FORMAT = "yyyy-MM-dd"

/**
 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone. Because of this format,
 * comparing the strings lexically orders the dates chronologically.
 */
val dateFormatter = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.US)

internal fun EventParam.match(input: Map<String, Any>): Boolean {
    val rawInput = input[this.name] ?: return false
    return when (this.type) {
        "bool" -> matchBool(rawInput)
        "choice" -> matchChoice(rawInput)
        "string" -> matchString(rawInput)
        "float" -> matchFloat(rawInput)
        "int" -> matchInt(rawInput)
        "date" -> matchDate(rawInput)
        "datetime" -> matchDateTime(rawInput)
        "array" -> matchArray(rawInput)
        else -> false
    }
}

private fun EventParam.matchInt(rawInput: Any): Boolean {
    // Both sides are truncated to Int, so an input of 2.9 compares as 2.
    val inputNumber = (rawInput as? Number)?.toInt() ?: return false
    val valueNumber = (this.value as? Number)?.toInt() ?: return false

    return when (this.operation) {
        "=" -> inputNumber == valueNumber
        "!=" -> inputNumber != valueNumber
        ">=" -> inputNumber >= valueNumber
        "<=" -> inputNumber <= valueNumber
        ">" -> inputNumber > valueNumber
        "<" -> inputNumber < valueNumber
        "//" -> matchPosition(inputNumber, valueNumber, this.valueFrom, this.valueTo)
        else -> false
    }
}

// True for the start position (from, or period if absent) and every period-th position after it, up to `to`.
private fun matchPosition(position: Int, period: Int, from: Int?, to: Int?): Boolean {
    // With period 3, from 5 and to 20, positions 5, 8, 11 and so on up to 20 match, while 6 fails
    // and 23 is rejected here. Without from, period 3 matches 3, 6, 9 and so on. With period 0,
    // only the start position matches. Positions below the start never match.
    if (to != null && position > to) return false
    val firstFrom = from ?: period
    return position == firstFrom || position > firstFrom && period != 0 && (position - firstFrom) % period == 0
}

private fun EventParam.matchFloat(rawInput: Any): Boolean {
    val inputNumber = (rawInput as? Number)?.toFloat() ?: return false
    val valueNumber = (this.value as? Number)?.toFloat() ?: return false

    return when (this.operation) {
        "=" -> inputNumber == valueNumber
        "!=" -> inputNumber != valueNumber
        ">=" -> inputNumber >= valueNumber
        "<=" -> inputNumber <= valueNumber
        ">" -> inputNumber > valueNumber
        "<" -> inputNumber < valueNumber
        else -> false
    }
}


private fun EventParam.matchString(rawInput: Any): Boolean {
    val inputString = rawInput as? String ?: return false
    val valueString = this.value as? String ?: return false

    return when (this.operation) {
        "=" -> inputString == valueString
        "!=" -> inputString != valueString
        "match" -> valueString.toRegex().containsMatchIn(inputString)
        else -> false
    }
}

private fun EventParam.matchChoice(rawInput: Any): Boolean {
    val inputString = rawInput as? String ?: return false
    val valueList = this.value as? List<String> ?: return false

    return when (this.operation) {
        "in" -> valueList.contains(inputString)
        "notin" -> !valueList.contains(inputString)
        else -> false
    }
}

private fun EventParam.matchDate(rawInput: Any): Boolean {
    val valueString = this.value as? String ?: return false

    // Numeric input is taken as epoch milliseconds and formatted. String input is compared as it
    // is, so it must use the same yyyy-MM-dd format for the ordering operators to work.
    val stringTime = when (rawInput) {
        is Number -> {
            dateFormatter.format(rawInput.toLong())
        }
        is String -> rawInput
        else -> return false
    }

    return when (this.operation) {
        "=" -> stringTime == valueString
        "!=" -> stringTime != valueString
        ">=" -> stringTime >= valueString
        "<=" -> stringTime <= valueString
        ">" -> stringTime > valueString
        "<" -> stringTime < valueString
        else -> false
    }
}

private fun EventParam.matchBool(rawInput: Any): Boolean {
    val inputBoolean = rawInput as? Boolean ?: return false
    val valueBoolean = this.value as? Boolean ?: return false

    return when (this.operation) {
        "is" -> inputBoolean == valueBoolean
        "isnot" -> inputBoolean != valueBoolean
        else -> false
    }
}

private fun EventParam.matchDateTime(rawInput: Any): Boolean {
    val valueNumber = (this.value as? Number)?.toLong() ?: return false
    // The input is divided by 1000 before comparing, so an input of 1500 becomes 1 and the value
    // must use that coarser unit.
    val inputNumber = (rawInput as? Number)?.toLong()?.div(1000) ?: return false

    return when (this.operation) {
        "=" -> inputNumber == valueNumber
        "!=" -> inputNumber != valueNumber
        ">=" -> inputNumber >= valueNumber
        "<=" -> inputNumber <= valueNumber
        ">" -> inputNumber > valueNumber
        "<" -> inputNumber < valueNumber
        else -> false
    }
}

private fun EventParam.matchArray(rawInput: Any): Boolean {
    val inputInt = (rawInput as? Number)?.toInt() ?: return false
    // The value is a comma-separated string, and entries that don't parse as Int are dropped,
    // including ones with spaces. For example, "1, 2,3" yields [1, 3].
    val valueList = (this.value as? String)?.let {
        it.split(",").mapNotNull { arrayItem ->
            arrayItem.toIntOrNull()
        }
    } ?: return false

    return when (this.operation) {
        "in" -> valueList.contains(inputInt)
        "notin" -> !valueList.contains(inputInt)
        else -> false
    }
}
