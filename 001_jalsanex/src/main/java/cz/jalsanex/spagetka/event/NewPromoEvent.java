/*
 * Spring application event that carries two promotion lists, one to delete and one to install,
 * plus a flag set when the event is built. Both lists start empty. The getters return the lists
 * themselves, so a listener can fill them in place or replace them with the setters.
 */
package cz.jalsanex.spagetka.event;

import cz.jalsanex.spagetka.DTO.promos.PromoDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;

/**
 * Carries the promotions that should be deleted and the promotions that should be installed.
 */
public class NewPromoEvent extends ApplicationEvent {

    private List<PromoDTO> deleteList = new ArrayList<>();
    private List<PromoDTO> installList = new ArrayList<>();
    /**
     * Set by the constructor and changeable through setInitResources.
     */
    private boolean isInitResources;

    public NewPromoEvent(Object source, boolean isInitResources) {
        super(source);
        this.isInitResources = isInitResources;
    }

    public List<PromoDTO> getDeleteList() {
        return deleteList;
    }

    public List<PromoDTO> getInstallList() {
        return installList;
    }

    public boolean isInitResources() {
        return isInitResources;
    }

    public void setDeleteList(List<PromoDTO> deleteList) {
        this.deleteList = deleteList;
    }

    public void setInstallList(List<PromoDTO> installList) {
        this.installList = installList;
    }

    public void setInitResources(boolean initResources) {
        isInitResources = initResources;
    }
}
