/*
 * Active Objects entity for per-project settings: each row holds an indexed key K, an indexed
 * project id P and a value V of unlimited length that may be null. Only K and V are preloaded.
 */
package vivid.trace.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload({"K", "V"})
@Table("PROJECT_CONF")
public interface ProjectConfigurationAO extends Entity {
	
	String KEY_KEY = "K";
	@Indexed
	@NotNull public String getK();
	public void setK(String key);
	
	String PROJECT_ID_KEY = "P";
	@Indexed
	@NotNull public long getP();
	public void setP(long projectId);
	
	String VALUE_KEY = "V";
	@StringLength(StringLength.UNLIMITED) public String getV();
	public void setV(String value);

}
