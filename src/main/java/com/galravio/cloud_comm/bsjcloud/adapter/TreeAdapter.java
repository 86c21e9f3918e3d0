/*
 * Keeps the full node list, in the order given, plus a derived list of the nodes whose ancestors
 * are all expanded. getCount, getItem and getView read only the derived list. Every change to
 * expansion or selection goes through the overridden notifyDataSetChanged, which rebuilds that
 * list before the ListView redraws, so the rows shown always follow the flags stored on the nodes.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudSelectVehicleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The group tree of CloudSelectVehicleActivity: one row per visible group (a group's subgroups show
 * while it is expanded; tapping the group icon folds it), "(online/total)" after the name. Tapping a
 * row selects the group, tells the ClickGroupListener (state = the group's vehicle count) and, when
 * the group has vehicles, loads them through EmuVehCloudService into the picker's getVehCloudResult().
 * The listener is kept in a static field since the picker sets it on a new TreeAdapter().
 */
public class TreeAdapter extends BaseAdapter {

    /**
     * Static, so a listener set through any instance, including one made with the no-argument
     * constructor, serves every TreeAdapter until it is replaced.
     */
    private static ClickGroupListener clickGroupListener;

    private Context context;
    private List<Node> allNodes;
    private final List<Node> visible = new ArrayList<Node>();

    /**
     * Leaves context and the node list unset, so this instance has no rows and is good only for
     * setting the static listener.
     */
    public TreeAdapter() {
    }

    public TreeAdapter(Context context, List<Node> nodes) {
        this.context = context;
        this.allNodes = nodes;
        collectVisible();
    }

    /** Clears the selection mark of every node. */
    public static void setAllNodeUnselected(List<Node> nodes) {
        for (Node node : nodes) {
            node.selected = false;
        }
    }

    public void setOnClickGroupLisetner(ClickGroupListener listener) {
        clickGroupListener = listener;
    }

    /**
     * A node is kept when isShown finds no collapsed ancestor. For example, with A collapsed, both
     * A's child and A's grandchild drop out even if they are expanded themselves, while A itself
     * stays.
     */
    private void collectVisible() {
        visible.clear();
        for (Node node : allNodes) {
            if (node.isShown()) visible.add(node);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before super, so the ListView sees the new visible rows when it next calls
        // getCount and getView. Without this, folding a group would leave stale positions.
        collectVisible();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_tree_item, parent, false);
        }
        final Node node = visible.get(position);
        ImageView icon = convertView.findViewById(R.id.layout_cloud_tree_item_icon);
        TextView name = convertView.findViewById(R.id.layout_cloud_tree_item_name);
        ImageView check = convertView.findViewById(R.id.layout_cloud_tree_item_check);
        // The indent grows 40 px per level on top of a 16 px base: level 0 starts at 16, level 2
        // at 96.
        convertView.setPadding(node.level * 40 + 16, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        // The arrow shows only for a collapsed node that has subgroups; an expanded node and a
        // leaf both get the group icon. hasChildren scans the whole node list for each row it
        // binds.
        icon.setImageResource(node.hasChildren(allNodes) && !node.expanded ? R.mipmap.cloud_right : R.mipmap.ic_car_group);
        name.setText(node.name + "(" + node.online + "/" + node.total + ")");
        check.setImageResource(node.selected ? R.mipmap.ic_selected : R.mipmap.ic_unselected);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon has its own click listener, so tapping it toggles the fold without
                // selecting the row.
                node.expanded = !node.expanded;
                notifyDataSetChanged();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: every mark is cleared before this node's mark is set, and the
                // refresh then redraws all the check icons.
                setAllNodeUnselected(allNodes);
                node.selected = true;
                notifyDataSetChanged();
                if (clickGroupListener != null) {
                    clickGroupListener.onClick(node.name, node.total);
                }
                // A group whose total is 0 is only selected and reported. Loading vehicles also
                // needs the monitor's service to exist, and the result handler comes from the
                // picker's static activity, cast to CloudSelectVehicleActivity.
                if (node.total != 0 && CloudMonitorActivity.evCloudService != null) {
                    CloudMonitorActivity.evCloudService.setVehListener(
                            ((CloudSelectVehicleActivity) CloudSelectVehicleActivity.activity).getVehCloudResult(), node.id);
                }
            }
        });
        return convertView;
    }

    public interface ClickGroupListener {
        void onClick(String currentGroup, int state);
    }

    /** A group of the tree; total/online are its vehicles including its subgroups'. */
    public static class Node {
        public final String id;
        public final String name;
        public final Node parent;
        public final int level;
        public boolean expanded = true;
        public boolean selected;
        public int total;
        public int online;

        public Node(String id, String name, Node parent, int level) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.level = level;
        }

        /**
         * Walks up the parent chain; a root node has no parent and is always shown.
         */
        boolean isShown() {
            for (Node p = parent; p != null; p = p.parent) {
                if (!p.expanded) return false;
            }
            return true;
        }

        boolean hasChildren(List<Node> nodes) {
            for (Node n : nodes) {
                if (n.parent == this) return true;
            }
            return false;
        }
    }
}
