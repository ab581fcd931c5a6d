/*
 * Shows the available tools as a scrolling list and opens the compass screen when its row is
 * tapped. The adapter gets a fixed one-item list and a click callback that dispatches on Tool.id.
 */
package net.elverio.app.multitool.tools

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import net.elverio.app.multitool.R
import net.elverio.app.multitool.compass.CompassActivity

class ToolsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tools)

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

        val adapter = ToolsAdapter(listOf(Tool("compass", R.string.compass))).apply {
            // Ids other than "compass" fall through the when and do nothing.
            onToolClickListener = { tool: Tool ->
                when (tool.id) {
                    "compass" -> startActivity(Intent(this@ToolsActivity, CompassActivity::class.java))
                }
            }
        }

        findViewById<RecyclerView>(R.id.list).adapter = adapter
    }
}
