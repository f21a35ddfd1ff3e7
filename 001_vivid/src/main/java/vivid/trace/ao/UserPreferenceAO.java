/*
 * Active Objects entity for per-user preferences: each row holds a key K, an indexed user key U
 * and a value V, all non-null. Lookups are indexed by user, and K and V are preloaded.
 */
package vivid.trace.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload({"K", "V"})
@Table("USER_PREF")
public interface UserPreferenceAO extends Entity {
	
	String KEY_KEY = "K";
	@NotNull public String getK();
	public void setK(String key);
	
	String USER_KEY = "U";
	@Indexed
	@NotNull public String getU();
	public void setU(String userKey);
	
	String VALUE_KEY = "V";
	@NotNull public String getV();
	public void setV(String value);

}
