/*
 * Describes a file attached to a question, given either as a local file path or as server keys
 * read by Gson. Size and display name are filled lazily from the local file and then cached in
 * their fields. Equality follows the file path, or the question id when there is no path. Natural
 * ordering sorts by the type string.
 */
package com.valmeza.android.storepulse.model.pulse;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.io.Serializable;

public class Attachment implements Serializable, Comparable
{
	@Override
	public int compareTo(@NonNull Object attachment)
	{
		return compareByType((Attachment) attachment);
	}

	@SerializedName(value = "attachmentKey")
	private String attachmentKey;
	@SerializedName(value = "qnId")
	private int qnId;
	@SerializedName(value = "type")
	private String type;
	@SerializedName(value = "file")
	private String file;
	@SerializedName(value = "size")
	private long size;
	@SerializedName(value = "name")
	private String name;
	@SerializedName(value = "fileKey")
	private String fileKey;

	public Attachment(String pname, String ptype)
	{
		name = pname;
		type = ptype;
	}

	public Attachment(String pfile, String pname, String ptype)
	{
		file = pfile;
		name = pname;
		type = ptype;
	}

	public Attachment()
	{
	}

	public Attachment(String pfile)
	{
		file = pfile;
	}

	public void setQnId(int qnId)
	{
		this.qnId = qnId;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getFile()
	{
		return file;
	}

	public void setFile(String file)
	{
		this.file = file;
	}

	// The size is read from the local file once and then cached.
	public long getSize()
	{
		// Zero also means "not yet read", so an empty file or a failed read is looked up again on
		// the next call.
		if (size == 0 && file != null)
		{
			try
			{
				size = StorePulseUtils.getFileSize(new File(file));
			} catch (Exception ex)
			{
				size = 0;
			}
		}
		return size;
	}

	/**
	 * Works like getSize but measures through getFileSizeOrAvailable with true. Both methods share
	 * the size field, so whichever runs first fixes the value the other returns.
	 */
	public long getSizeRecursive()
	{
		if (size == 0 && file != null)
		{
			try
			{
				size = StorePulseUtils.getFileSizeOrAvailable(new File(file), true);
			} catch (Exception ex)
			{
				size = 0;
			}
		}
		return size;
	}

	public String getName()
	{
		// Falls back to the last path segment of the file and keeps it, so /sdcard/a/photo.jpg
		// gives photo.jpg.
		if (TextUtils.isEmpty(name)&&!TextUtils.isEmpty(file))
		{
			name = new File(file).getName();
		}

		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFileKey()
	{
		return fileKey;
	}

	public String getAttachmentKey()
	{
		return attachmentKey;
	}

	public void setAttachmentKey(String attachmentKey)
	{
		this.attachmentKey = attachmentKey;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof Attachment)) return false;
		Attachment that = (Attachment) o;
		if (file != null)
		{
			return file.equals(that.file);
		}
		// Without a local file, attachments are told apart by their question id.
		return that.file == null && that.qnId == qnId;
	}

	@Override
	public int hashCode()
	{
		// All attachments without a file hash to 0, which stays consistent with equals comparing
		// them by qnId.
		return file != null ? file.hashCode() : 0;
	}

	/**
	 * Orders attachments by their type string. A null type sorts before any non-null type.
	 */
	public int compareByType(@NonNull Attachment other)
	{
		if (getType() == null || other.getType() == null)
		{
			// For nulls, null against "image" gives -1, "image" against null gives 1, and two
			// nulls give 0.
			return getType() == null ? (other.getType() == null ? 0 : -1) : 1;
		}
		try
		{
			return getType().compareTo(other.getType());
		} catch (Exception e)
		{
			return -1;
		}

	}

	/**
	 * Returns the stored name without the file-path fallback that getName applies.
	 */
	public String getFileName()
	{
		return name;
	}
}
