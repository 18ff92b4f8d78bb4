/*
 * Parses dotted version strings of one to four numbers into major, minor, build and ebf, and
 * compares versions component by component. Components are filled from the left, so a shorter
 * string leaves the trailing ones at zero, and a string that does not match the whole pattern
 * leaves all four at zero.
 */
package fr.renvovex.core.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductVersion 
{
	// regular expression to parse a version
	private static final Pattern VERSION_PATTERN  = Pattern.compile("(?:(\\d+)\\.)?(?:(\\d+)\\.)?(?:(\\d+)\\.)?(\\d+)");

	// version components
	private int major = 0;
	private int minor = 0;
	private int build = 0;
	private int ebf = 0;
	
	
	public ProductVersion()
	{
	}
	
	public ProductVersion(String version)
	{
		setVersion(version);
	}
	
	public void clear()
	{
		major = 0;
		minor = 0;
		build = 0;
		ebf = 0;
	}
	
	/**
	 * Clears first, so null or a non-matching string such as "1.a" gives 0.0.0.0.
	 */
	public void setVersion(String version)
	{
		clear();
		
		if(version != null)
		{
		   Matcher matcher = VERSION_PATTERN.matcher(version);
		   if (matcher.matches())
		   {
			   // index of the next component to fill, 0 being the major
		    	int cc = 0;
		    	
		    	// parse components from left to right side
		    	for (int i = 1; i <= matcher.groupCount(); i++)
		    	{
		    		String s = matcher.group(i);	// returns null if the group is not found
		    		if(s != null)
		    		{
		    			// A component above Integer.MAX_VALUE makes parseInt throw
		    			// NumberFormatException after clear has already zeroed the fields.
		    			int v = Integer.parseInt(s);
		    
		    			// cc counts only the groups that matched, so for "2.5" groups 1 and 4
		    			// match and become major 2 and minor 5.
		    			switch(cc++)
		    			{
		    			case 0: major = v; break;
		    			case 1: minor = v; break;
		    			case 2: build = v; break;
		    			case 3: ebf = v; break;
		    			}
		    		}
		    	}
		    }
		}
	}
	
	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public int getEbf() {
		return ebf;
	}

	public void setEbf(int ebf) {
		this.ebf = ebf;
	}

	/**
	 * Always prints four components, so a version set from "3" prints 3.0.0.0.
	 */
	public String toString()
	{
		return String.format("%d.%d.%d.%d", major, minor, build, ebf);
	}
	
	public boolean isLessThan(ProductVersion version)
	{
		if(major < version.major)
			return true;
		else if(major == version.major)
		{
			if(minor < version.minor)
				return true;
			else if(minor == version.minor)
			{
				if(build < version.build)
					return true;
				else if(build == version.build)
				{
					if(ebf < version.ebf)
						return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isEqualTo(ProductVersion version)
	{
		return  major == version.major
				&& minor == version.minor
				&& build == version.build
				&& ebf == version.ebf;
	}
	
	public boolean isLessThanOrEqualTo(ProductVersion version)
	{
		return this.isEqualTo(version) || this.isLessThan(version);
	}
	
	/**
	 * True only when the versions are neither equal nor this one lower.
	 */
	public boolean isGreaterThan(ProductVersion version)
	{
		return !this.isEqualTo(version) && !this.isLessThan(version);
	}

}
