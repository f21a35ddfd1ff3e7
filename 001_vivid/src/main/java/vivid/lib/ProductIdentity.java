package vivid.lib;

/**
 * Identifies the product this library is used in by the product's Maven artifact id.
 */
public interface ProductIdentity {
  /**
   * Implementations supply their own product's artifact id string.
   */
  public String mavenArtifactId();
}
