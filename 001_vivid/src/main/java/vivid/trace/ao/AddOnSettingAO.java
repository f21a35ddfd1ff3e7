/*
 * Active Objects entity for add-on-wide settings: each row pairs a non-null, indexed key K with a
 * non-null string value V, and all columns are preloaded.
 */
package vivid.trace.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("ADD_ON_SETTING")
public interface AddOnSettingAO extends Entity {

	String KEY_KEY = "K";
	@Indexed
	@NotNull public String getK();
	public void setK(String key);
	
	String VALUE_KEY = "V";
	@NotNull public String getV();
	public void setV(String value);

}
