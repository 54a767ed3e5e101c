/*
 * Models a department tree parsed by Gson. Each node holds an id, a URL-encoded name and its child
 * nodes. Static helpers walk the tree depth first, parent before children, and flatten it into a
 * comma-terminated id string, a comma-terminated name string or an id-to-node map. Equality and
 * hashing use the id alone.
 */
package com.valmeza.android.storepulse.model.access;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Department implements Serializable
{
	@SerializedName(value = "deptId")
	private String deptId;
	@SerializedName(value = "deptName")
	private String deptName;
	@SerializedName(value = "childDepartments")
	private ArrayList<Department> childDepartments;

	public Department()
	{
	}

	public Department(String pdeptId)
	{
		deptId = pdeptId;
	}

	public String getDeptId()
	{
		return deptId;
	}

	/**
	 * Names arrive URL-encoded and are decoded as UTF-8 on every call, so a '+' becomes a space.
	 * If decoding throws, the raw value is returned.
	 */
	public String getDeptName()
	{
		try
		{
			return URLDecoder.decode(deptName, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return deptName;
	}

	public ArrayList<Department> getChildDepartments()
	{
		return childDepartments;
	}

	// Comma-terminated ids of this department and all of its descendants, depth first.
	public static String collectIds(Department dept)
	{
		// For root 1 with children 2 (which has child 4) and 3, this builds "1,2,4,3,". A leaf
		// adds only its own id.
		StringBuilder ids = new StringBuilder(dept.getDeptId() + ",");
		List<Department> children = dept.getChildDepartments();
		if (!StorePulseUtils.isEmptyList(children))
		{
			for (Department aChildren : children)
			{
				ids.append(collectIds(aChildren));
			}
		}
		return ids.toString();
	}

	/**
	 * Maps every id in the subtree to its node, merging children after the parent. If an id
	 * repeats, the node visited last wins. For root 1 with children 2 and 3, the keys are 1, 2 and
	 * 3.
	 */
	public static HashMap<String, Department> toIdMap(Department dept)
	{
		HashMap<String, Department> output = new HashMap<>(0);
		output.put(dept.deptId, dept);
		List<Department> children = dept.getChildDepartments();
		if (!StorePulseUtils.isEmptyList(children))
		{
			for (Department aChildren : children)
			{
				output.putAll(toIdMap(aChildren));
			}
		}
		return output;
	}

	/**
	 * Uses the same walk as collectIds but collects decoded names, so Sales with child Shoes gives
	 * "Sales,Shoes,".
	 */
	public static String collectNames(Department dept)
	{
		StringBuilder names = new StringBuilder(dept.getDeptName() + ",");
		List<Department> children = dept.getChildDepartments();
		if (!StorePulseUtils.isEmptyList(children))
		{
			for (Department aChildren : children)
			{
				names.append(collectNames(aChildren));
			}
		}
		return names.toString();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Department that = (Department) o;

		// Two departments match when their ids match, including when both are null. Names and
		// children are ignored.
		return deptId != null ? deptId.equals(that.deptId) : that.deptId == null;
	}

	@Override
	public int hashCode()
	{
		return deptId != null ? deptId.hashCode() : 0;
	}
}
