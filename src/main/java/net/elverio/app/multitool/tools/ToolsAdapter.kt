/*
 * Feeds a list of Tool entries to a RecyclerView. onCreateViewHolder inflates a row,
 * onBindViewHolder writes the tool's label into it, and a tapped row passes the tool at its
 * position to onToolClickListener. The listener is read at tap time, so it can be set after
 * holders exist.
 */
package net.elverio.app.multitool.tools

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.elverio.app.multitool.R

class ToolsAdapter(val tools: List<Tool>) : RecyclerView.Adapter<ToolsAdapter.ToolViewHolder>() {

    /**
     * When null, taps are ignored.
     */
    var onToolClickListener: ((Tool) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        return createToolViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(viewHolder: ToolViewHolder, position: Int) {
        bindItem(viewHolder, position)
    }

    fun createToolViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        return ToolViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tool, parent, false))
    }

    fun bindItem(viewHolder: ToolViewHolder, position: Int) {
        viewHolder.bindTool(tools[position])
    }

    override fun getItemCount(): Int {
        return tools.size
    }

    inner class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.name)

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) when the holder has no current item, and
                // tools[-1] would throw.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onToolClickListener?.invoke(tools[adapterPosition])
                }
            }
        }

        fun bindTool(tool: Tool) {
            // labelRes is a string resource id, resolved through the row's context.
            nameView.text = nameView.context.getString(tool.labelRes)
        }
    }
}
