/*
 * Generic handlers that turn entities of type T1 into DTOs of type T2 by reflection, using a
 * service of type T3 and ids of type T4. Each call replaces the passed service with the Spring
 * bean of the same runtime class and invokes findAll or findById on it reflectively. It then
 * builds each DTO through a constructor that takes the runtime class of the passed object. The
 * passed dto and object act only as type samples. Reflection failures are logged and rethrown as
 * IllegalStateException.
 */
package cz.jalsanex.spagetka.restControllers;

import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import io.swagger.v3.oas.annotations.Operation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GeneralRestController<T1, T2, T3, T4 > {
    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Entities")
    public List<T2> getAll(T1 object, T2 dto, T3 service){
        List<T2> dtoList = new ArrayList<>();
        try {
            // The bean is looked up by the argument's runtime class, so the passed instance only
            // selects which bean is used.
            service =  (T3) ApplicationContextUtils.getApplicationContext().getBean(service.getClass());
            Method findAll = service.getClass().getMethod("findAll");
            List<T1> objectsList = (List<T1>) findAll.invoke(service);

            for (T1 objectItem : objectsList) {
                // The DTO must declare a constructor whose parameter type is exactly object's
                // runtime class; getDeclaredConstructor does not match a constructor taking a
                // supertype.
                Constructor<T2> constructor = (Constructor<T2>) dto.getClass().getDeclaredConstructor(object.getClass());
                dto = constructor.newInstance(objectItem);
                dtoList.add(dto);
            }
        }catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e){
            ExceptionHandler.logException(e);
            throw new IllegalStateException(e);
        }
        return dtoList;
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Entity with specified ID")
    public T2 getOne(T1 object, T2 dto, T3 service, @PathVariable T4 id) {
        try {
            service =  (T3) ApplicationContextUtils.getApplicationContext().getBean(service.getClass());
            // The method is matched on id's runtime class, e.g. an Integer id finds
            // findById(Integer) but not findById(int).
            Method findById = service.getClass().getMethod("findById", id.getClass());
            T1 objectItem = (T1)findById.invoke(service, id);

            Constructor<T2> constructor = (Constructor<T2>) dto.getClass().getDeclaredConstructor(object.getClass());
            dto = constructor.newInstance(objectItem);
        }catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e){
            ExceptionHandler.logException(e);
            throw new IllegalStateException(e);
        }
        return dto;
    }
}
