package net.elverio.app.multitool

object AppIds {
    object ViewIds {
        /** The RecyclerView of activity_tools.xml. */
        val list = R.id.list
    }
}
