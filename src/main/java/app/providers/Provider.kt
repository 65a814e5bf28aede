package app.providers

class Provider(var holder: Any?) {
    var value: Any? = UNSET

    companion object {
        val UNSET = Any()
    }
}
