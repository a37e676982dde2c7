/*
 * Binds a list of PermissionItem rows to a ListView-style adapter, with each row showing the
 * item's name and one button. getView reads hasPermission to disable and relabel the button.
 * Clicks on items that are not yet granted are passed to the onButtonClick callback supplied by
 * the caller.
 */
package jp.co.welrirel.android.shoemconfig

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

class PermissionAdapter(
    private val context: Context,
    private val permissions: List<PermissionItem>,
    private val onButtonClick: (PermissionItem) -> Unit
) : BaseAdapter() {

    override fun getCount(): Int = permissions.size

    override fun getItem(position: Int): PermissionItem = permissions[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row when one is offered, so the text, enabled state and listener below
        // must all be set again on every call.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_permission, parent, false)
        val permissionName: TextView = view.findViewById(R.id.permission_name)
        val permissionButton: Button = view.findViewById(R.id.permission_button)

        val item = getItem(position)
        permissionName.text = item.name
        permissionButton.isEnabled = !item.hasPermission
        permissionButton.text = if (item.hasPermission) context.getString(R.string.acquired_permission_label) else context.getString(R.string.get_permission_label)

        permissionButton.setOnClickListener {
            if (!item.hasPermission) {
                onButtonClick(item)
            }
        }

        return view
    }
}
