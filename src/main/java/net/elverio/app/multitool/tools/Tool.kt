/*
 * Pairs a tool id, matched on click, with its label string resource.
 */
package net.elverio.app.multitool.tools

class Tool(val id: String, val labelRes: Int) {
}
