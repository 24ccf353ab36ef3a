package cz.jalsanex.spagetka.models.config;

import jakarta.persistence.Column;

/**
 * Composite key of a config row: which machine the row belongs to and which version of its
 * settings it holds.
 */
public class ConfigKey {
  @Column(name = "machine_id")
  private String machineId;

  @Column(name = "version")
  private Integer version;
}
