/**
 * Declares the modules the kiosk applications read and which packages they expose. Public types in
 * each package under exports are usable by other modules, and each package under opens also allows
 * deep reflection on non-public members, which FXML field injection, Spring bean creation,
 * Hibernate and Jackson rely on. Every package listed is both exported and opened except
 * utils.converters and utils.factories, which are only exported.
 */
module cz.jalsanex.spagetka {
    // JavaFX modules for the windows, controls and FXML loading the applications use.
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.graphics;
    requires javafx.base;
    // Lombok generates code at compile time from annotations.
    requires lombok;
    // HSQLDB database engine, and jakarta.persistence for JPA entity annotations.
    requires org.hsqldb;
    requires jakarta.persistence;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.annotation;
    requires com.fasterxml.jackson.databind;
    requires org.controlsfx.controls;
    requires spring.web;
    // requires transitive makes any module that reads this one also read javafx.web and
    // javafx.swing.
    requires transitive javafx.web;
    requires transitive javafx.swing;
    requires org.slf4j;
    requires com.dlsc.formsfx;
    // jSerialComm gives serial-port access.
    requires com.fazecast.jSerialComm;
    requires bugsnag;
    requires io.nayuki.qrcodegen;
    // ScenicView is the scene-graph inspector CookApp can open.
    requires org.scenicview.scenicview;
    requires spring.core;
    requires spring.context;
    requires spring.beans;
    requires spring.data.jpa;
    requires spring.data.commons;
    requires spring.boot.autoconfigure;
    requires java.annotation;
    requires spring.boot;
    requires java.xml.bind;
    // Hibernate is the JPA implementation behind the repositories enabled in CookStarter and
    // CashierApp.
    requires org.hibernate.orm.core;
    requires io.swagger.v3.oas.annotations;
    requires spring.tx;
    requires spring.retry;
    requires javafx.media;
    requires org.checkerframework.checker.qual;
    requires jakarta.xml.bind;
    requires org.jetbrains.annotations;
    requires animatefx;
    requires spring.aop;
    requires org.apache.tomcat.embed.core;
    requires org.aspectj.weaver;
    // Apache HttpClient 5 on the module path is one of the libraries
    // ClientHttpRequestFactories.get in BeanConfig can choose.
    requires org.apache.httpcomponents.client5.httpclient5;
    requires org.apache.httpcomponents.core5.httpcore5;
    // jdk.httpserver provides the JDK's built-in HTTP server API.
    requires jdk.httpserver;
    exports cz.jalsanex.spagetka;
    exports cz.jalsanex.spagetka.controllers;
    exports cz.jalsanex.spagetka.DTO;
    exports cz.jalsanex.spagetka.DTO.monitoring;
    exports cz.jalsanex.spagetka.restControllers;
    exports cz.jalsanex.spagetka.models;
    exports cz.jalsanex.spagetka.utils;
    exports cz.jalsanex.spagetka.repository;
    exports cz.jalsanex.spagetka.service;
    exports cz.jalsanex.spagetka.service.mapper;
    exports cz.jalsanex.spagetka.service.monitoring;
    exports cz.jalsanex.spagetka.service.monitoring.service;
    exports cz.jalsanex.spagetka.service.monitoring.model;
    exports cz.jalsanex.spagetka.service.screensaver;
    exports cz.jalsanex.spagetka.service.screensaver.resourceService;
    exports cz.jalsanex.spagetka.service.internet;
    exports cz.jalsanex.spagetka.service.config;
    exports cz.jalsanex.spagetka.service.computer_command_service;
    exports cz.jalsanex.spagetka.service.computer_command_service.model;
    exports cz.jalsanex.spagetka.service.cashier;
    exports cz.jalsanex.spagetka.service.cashier.scheduler;
    exports cz.jalsanex.spagetka.service.cashier.grapchical;
    exports cz.jalsanex.spagetka.models.external;
    exports cz.jalsanex.spagetka.controllers.layout.cashierController;
    exports cz.jalsanex.spagetka.controllers.popup.cashierController;
    exports cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;
    exports cz.jalsanex.spagetka.models.enums;
    exports cz.jalsanex.spagetka.controllers.loading;
    exports cz.jalsanex.spagetka.models.gui.buttons;
    // utils.converters and utils.factories are exported but not opened, so reflection into their
    // non-public members from other modules fails.
    exports cz.jalsanex.spagetka.utils.converters;
    exports cz.jalsanex.spagetka.utils.factories;
    exports cz.jalsanex.spagetka.DTO.discountCodes;
    exports cz.jalsanex.spagetka.models.gui.panes;
    exports cz.jalsanex.spagetka.models.config;
    exports cz.jalsanex.spagetka.config;
    exports cz.jalsanex.spagetka.event;
    exports cz.jalsanex.spagetka.repository.config;
    exports cz.jalsanex.spagetka.DTO.promos;
    exports cz.jalsanex.starter;
    exports cz.jalsanex.spagetka.factory;
    exports cz.jalsanex.spagetka.models.wrapper;

    // Opens are unqualified, so every module may reflect on these packages, including private
    // fields such as FXML-injected controller fields.
    opens cz.jalsanex.spagetka;
    opens cz.jalsanex.spagetka.restControllers;
    opens cz.jalsanex.spagetka.controllers;
    opens cz.jalsanex.spagetka.DTO;
    opens cz.jalsanex.spagetka.DTO.monitoring;
    opens cz.jalsanex.spagetka.models;
    opens cz.jalsanex.spagetka.utils;
    opens cz.jalsanex.spagetka.repository;
    opens cz.jalsanex.spagetka.service;
    opens cz.jalsanex.spagetka.service.mapper;
    opens cz.jalsanex.spagetka.service.monitoring;
    opens cz.jalsanex.spagetka.service.monitoring.service;
    opens cz.jalsanex.spagetka.service.monitoring.model;
    opens cz.jalsanex.spagetka.service.screensaver;
    opens cz.jalsanex.spagetka.service.screensaver.resourceService;
    opens cz.jalsanex.spagetka.service.internet;
    opens cz.jalsanex.spagetka.service.config;
    opens cz.jalsanex.spagetka.service.computer_command_service;
    opens cz.jalsanex.spagetka.service.computer_command_service.model;
    opens cz.jalsanex.spagetka.service.cashier;
    opens cz.jalsanex.spagetka.service.cashier.scheduler;
    opens cz.jalsanex.spagetka.service.cashier.grapchical;
    opens cz.jalsanex.spagetka.models.external;
    opens cz.jalsanex.spagetka.controllers.layout.cashierController;
    opens cz.jalsanex.spagetka.controllers.popup.cashierController;
    opens cz.jalsanex.spagetka.controllers.popup.orderConfirmationController;
    opens cz.jalsanex.spagetka.models.enums;
    opens cz.jalsanex.spagetka.controllers.loading;
    opens cz.jalsanex.spagetka.models.gui.buttons;
    opens cz.jalsanex.spagetka.DTO.discountCodes;
    opens cz.jalsanex.spagetka.models.gui.panes;
    opens cz.jalsanex.spagetka.models.config;
    opens cz.jalsanex.spagetka.config;
    opens cz.jalsanex.spagetka.event;
    opens cz.jalsanex.spagetka.repository.config;
    opens cz.jalsanex.spagetka.DTO.promos;
    opens cz.jalsanex.starter;
    opens cz.jalsanex.spagetka.factory;
    opens cz.jalsanex.spagetka.models.wrapper;
}
