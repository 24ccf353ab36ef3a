package cz.jalsanex.spagetka.models.config;

import jakarta.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Composite key of a config row: which machine the row belongs to and which version of its
 * settings it holds. Keys with the same machine and version are equal, as an id must be.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class ConfigKey {
  @Column(name = "machine_id")
  private String machineId;

  @Column(name = "version")
  private Integer version;
}
