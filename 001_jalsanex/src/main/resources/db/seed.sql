-- Seed of a new shared database: the settings of each machine, fonts, category colours, the kiosk
-- user, add-ons, fork and spoon. Every row has a fixed key, so on a seeded database each insert is
-- refused and skipped (spring.sql.init.continue-on-error). The catalogue comes from the partner sync.
-- The API key is 'dev-partner-key', encrypted with spagBase=spagetka-dev (see README).
INSERT INTO common_config (machine_id, version, rest_client__base_url, rest_client__api_path, rest_client__enc_api_key, spaghetti_Category_Id, fusilli_Category_Id, coffee_Category_Id, ice_Cream_Category_Id, gift_vouchers_category_Id, spaghetti_Ingredient_Id, fusilli_Ingredient_Id, fork_product_id, spoon_product_id, free_Variant_Price, kiosk_Name) VALUES ('kioskCashier', 1, 'http://localhost:18090', '/api', '628f2407692952dc4477890990e42038lC3CRXRv4XN5poF3KDF44UlMqoKAl5j9WvUmOuhYF7I=', 1, 6, 4, 7, 8, '100', '101', 'FORK', 'SPOON', 10.0, 'Pokladna');
INSERT INTO common_config (machine_id, version, rest_client__base_url, rest_client__api_path, rest_client__enc_api_key, spaghetti_Category_Id, fusilli_Category_Id, coffee_Category_Id, ice_Cream_Category_Id, gift_vouchers_category_Id, spaghetti_Ingredient_Id, fusilli_Ingredient_Id, fork_product_id, spoon_product_id, free_Variant_Price, kiosk_Name) VALUES ('kioskCook', 1, 'http://localhost:18090', '/api', '628f2407692952dc4477890990e42038lC3CRXRv4XN5poF3KDF44UlMqoKAl5j9WvUmOuhYF7I=', 1, 6, 4, 7, 8, '100', '101', 'FORK', 'SPOON', 10.0, 'Kuchyně');
INSERT INTO common_config (machine_id, version, rest_client__base_url, rest_client__api_path, rest_client__enc_api_key, spaghetti_Category_Id, fusilli_Category_Id, coffee_Category_Id, ice_Cream_Category_Id, gift_vouchers_category_Id, spaghetti_Ingredient_Id, fusilli_Ingredient_Id, fork_product_id, spoon_product_id, free_Variant_Price, kiosk_Name) VALUES ('kioskOrder1', 1, 'http://localhost:18090', '/api', '628f2407692952dc4477890990e42038lC3CRXRv4XN5poF3KDF44UlMqoKAl5j9WvUmOuhYF7I=', 1, 6, 4, 7, 8, '100', '101', 'FORK', 'SPOON', 10.0, 'Kiosek 1');
INSERT INTO common_config (machine_id, version, rest_client__base_url, rest_client__api_path, rest_client__enc_api_key, spaghetti_Category_Id, fusilli_Category_Id, coffee_Category_Id, ice_Cream_Category_Id, gift_vouchers_category_Id, spaghetti_Ingredient_Id, fusilli_Ingredient_Id, fork_product_id, spoon_product_id, free_Variant_Price, kiosk_Name) VALUES ('kioskOrder2', 1, 'http://localhost:18090', '/api', '628f2407692952dc4477890990e42038lC3CRXRv4XN5poF3KDF44UlMqoKAl5j9WvUmOuhYF7I=', 1, 6, 4, 7, 8, '100', '101', 'FORK', 'SPOON', 10.0, 'Kiosek 2');

INSERT INTO cashier_config (machine_id, version, download_partner_data, open_scenic_view, load_mock_data, display_config__fullscreen, display_config__screen_id, display_config__resolution__width, display_config__resolution__height, colors__primary, colors__primary_hover, colors__primary_dark, printer_config__enabled, printer_config__printer_name, printer_config__logo_image_name, printer_config__characters, printer_config__codepage, label_printer_config__enabled, label_printer_config__printer_name, label_printer_config__logo_image_name, label_printer_config__codepage, label_printer_config__font, label_printer_config__font_size, label_printer_config__label_dimensions__width, label_printer_config__label_dimensions__height, label_printer_config__label_dimensions__gap_size, label_printer_config__label_dimensions__gap_offset, label_printer_config__reference_x, label_printer_config__reference_y, label_printer_config__speed, label_printer_config__density, label_printer_config__set_peel, label_printer_config__set_cutter, label_printer_config__set_partial_cutter, label_printer_config__set_tear, label_printer_config__set_ribbon, label_printer_config__set_debug, label_printer_config__direction, label_printer_config__shift, label_printer_config__offset, label_printer_config__add_cls, label_printer_config__enabled_categories) VALUES ('kioskCashier', 1, TRUE, FALSE, FALSE, FALSE, 0, 1280, 800, '#e30613', '#ff3b47', '#a3000b', TRUE, 'receipt-printer', 'logo.png', 48, 'CP852', TRUE, 'label-printer', 'logo.png', 'CP852', 2, 1, '50 mm', '30 mm', '2 mm', '0 mm', 10, 10, '4', 8, 'OFF', 'OFF', 'OFF', 'ON', 'OFF', 'OFF', '1', '0', '0 mm', TRUE, '1,2,6,7');

INSERT INTO cook_config (machine_id, version, openScenicView, display_config__fullscreen, display_config__screen_id, display_config__resolution__width, display_config__resolution__height, serving_positions, showAddonComposition, colors__primary, colors__primary_hover, colors__primary_dark) VALUES ('kioskCook', 1, FALSE, FALSE, 0, 1280, 800, '1,2', TRUE, '#e30613', '#ff3b47', '#a3000b');

INSERT INTO customer_config (machine_id, version, download_partner_data, open_scenic_view, load_mock_data, declined_card_transaction_as_approved, always_fetch_from_db, show_ingredients_in_product_detail, reset_interval_seconds, screensaver_config__enable_image_screensaver, screensaver_config__enable_media_screensaver, screensaver_config__relative_image_path, screensaver_config__relative_media_path, screensaver_config__activation_screensaver_time_seconds, screensaver_config__next_image_time_seconds, screensaver_config__fade_out_time_seconds, screensaver_config__fade_in_time_seconds, display_config__fullscreen, display_config__screen_id, display_config__resolution__width, display_config__resolution__height, colors__primary, colors__primary_hover, colors__primary_dark, colors__main_background, colors__popup_background, printer_config__enabled, printer_config__printer_name, printer_config__logo_image_name, printer_config__separate_order_number, printer_config__characters, printer_config__codepage, printer_config__paper_end_alarm_enabled, mdb_config__enabled, mdb_config__port, mdb_config__baud_rate, mdb_config__bit_length, mdb_config__stop_bits) VALUES ('kioskOrder1', 1, TRUE, FALSE, FALSE, FALSE, TRUE, TRUE, 90, TRUE, FALSE, '/resources/screensaver/images', '/resources/screensaver/media', 120, 8, 1.0, 1.0, FALSE, 0, 1080, 1920, '#e30613', '#ff3b47', '#a3000b', '#ffffff', '#f4f4f4', TRUE, 'receipt-printer', 'logo.png', TRUE, 48, 'CP852', FALSE, TRUE, '/tmp/spagetka-mdb', 115200, 8, 1);
INSERT INTO customer_config (machine_id, version, download_partner_data, open_scenic_view, load_mock_data, declined_card_transaction_as_approved, always_fetch_from_db, show_ingredients_in_product_detail, reset_interval_seconds, screensaver_config__enable_image_screensaver, screensaver_config__enable_media_screensaver, screensaver_config__relative_image_path, screensaver_config__relative_media_path, screensaver_config__activation_screensaver_time_seconds, screensaver_config__next_image_time_seconds, screensaver_config__fade_out_time_seconds, screensaver_config__fade_in_time_seconds, display_config__fullscreen, display_config__screen_id, display_config__resolution__width, display_config__resolution__height, colors__primary, colors__primary_hover, colors__primary_dark, colors__main_background, colors__popup_background, printer_config__enabled, printer_config__printer_name, printer_config__logo_image_name, printer_config__separate_order_number, printer_config__characters, printer_config__codepage, printer_config__paper_end_alarm_enabled, mdb_config__enabled, mdb_config__port, mdb_config__baud_rate, mdb_config__bit_length, mdb_config__stop_bits) VALUES ('kioskOrder2', 1, TRUE, FALSE, FALSE, FALSE, FALSE, TRUE, 90, TRUE, FALSE, '/resources/screensaver/images', '/resources/screensaver/media', 120, 8, 1.0, 1.0, FALSE, 0, 1080, 1920, '#e30613', '#ff3b47', '#a3000b', '#ffffff', '#f4f4f4', TRUE, 'receipt-printer', 'logo.png', TRUE, 48, 'CP852', FALSE, TRUE, '/tmp/spagetka-mdb2', 115200, 8, 1);

INSERT INTO category_colors (id, category_id, color) VALUES (1, -1, '#c9c9c9');
INSERT INTO category_colors (id, category_id, color) VALUES (2, 1, '#f6c667');
INSERT INTO category_colors (id, category_id, color) VALUES (3, 6, '#9fd8cb');
INSERT INTO category_colors (id, category_id, color) VALUES (4, 2, '#f29e8e');
INSERT INTO category_colors (id, category_id, color) VALUES (5, 7, '#b9c6f2');

INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (1, 'kioskCook', 'title', 'System', 24);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (2, 'kioskCook', 'orderItemTitle', 'System', 20);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (3, 'kioskCook', 'ingredientLabel', 'System', 16);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (4, 'kioskCook', 'locationLabel', 'System', 12);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (5, 'kioskCook', 'topPanel', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (6, 'kioskCashier', 'title', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (7, 'kioskCashier', 'subtitle', 'System', 16);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (8, 'kioskCashier', 'normal', 'System', 14);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (9, 'kioskCashier', 'mainSceneButtons', 'System', 16);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (10, 'kioskCashier', 'orderManagementActionButtons', 'System', 16);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (11, 'kioskOrder1', 'title', 'System', 36);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (12, 'kioskOrder1', 'subtitle', 'System', 26);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (13, 'kioskOrder1', 'normal', 'System', 20);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (14, 'kioskOrder2', 'title', 'System', 36);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (15, 'kioskOrder2', 'subtitle', 'System', 26);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (16, 'kioskOrder2', 'normal', 'System', 20);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (17, 'kioskOrder1', 'priceLabel', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (18, 'kioskOrder1', 'productTitle', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (19, 'kioskOrder1', 'cartProductTitle', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (20, 'kioskOrder1', 'cartAddItemsLabel', 'System', 16);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (21, 'kioskOrder1', 'cartQuantityLabel', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (22, 'kioskOrder1', 'payByCashText', 'System', 26);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (23, 'kioskOrder1', 'popupTitle', 'System', 32);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (24, 'kioskOrder1', 'confirmationOrderNumberFont', 'System', 96);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (25, 'kioskOrder1', 'welcomeMainTitle', 'System', 60);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (26, 'kioskOrder1', 'welcomeLogoTitle', 'System', 40);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (27, 'kioskOrder1', 'welcomeSubtitle', 'System', 28);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (28, 'kioskOrder1', 'keyboardButtons', 'System', 28);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (29, 'kioskOrder2', 'priceLabel', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (30, 'kioskOrder2', 'productTitle', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (31, 'kioskOrder2', 'cartProductTitle', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (32, 'kioskOrder2', 'cartAddItemsLabel', 'System', 16);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (33, 'kioskOrder2', 'cartQuantityLabel', 'System', 22);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (34, 'kioskOrder2', 'payByCashText', 'System', 26);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (35, 'kioskOrder2', 'popupTitle', 'System', 32);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (36, 'kioskOrder2', 'confirmationOrderNumberFont', 'System', 96);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (37, 'kioskOrder2', 'welcomeMainTitle', 'System', 60);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (38, 'kioskOrder2', 'welcomeLogoTitle', 'System', 40);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (39, 'kioskOrder2', 'welcomeSubtitle', 'System', 28);
INSERT INTO fonts_settings (id, machine_id, setting_name, font_name, font_size) VALUES (40, 'kioskOrder2', 'keyboardButtons', 'System', 28);

INSERT INTO users (id, username, password, rfid, firstName, lastName, is_active) VALUES (10, 'pokladni', '1234', '0001234567', 'Jana', 'Pokladní', TRUE);
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'DISCOUNT_CODE_GENERATION');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'ORDERS_MANAGEMENT');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'CANCEL_ORDER');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'STOCK_IN');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'STOCK_OUT');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'INVENTORY_CHECK');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'PASTA_MAKING');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'CASH_DIARY_EDITS');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'TODAYS_INCOME');
INSERT INTO user_kiosk_roles (user_id, kiosk_role) VALUES (10, 'KIOSK_MANAGEMENT');

INSERT INTO Products (id, name, shortName, receiptName, stickerName, cookMonitorName, category, enabled, available, actualPrice, originalPrice, vatPercent, itemOrder, position_in_menu, packagingItem) VALUES ('FORK', 'Vidlička', 'Vidlička', 'Vidlička', 'Vidlička', 'Vidlička', 13, TRUE, TRUE, 5.0, 5.0, 21.0, 1, 0, FALSE);
INSERT INTO Products (id, name, shortName, receiptName, stickerName, cookMonitorName, category, enabled, available, actualPrice, originalPrice, vatPercent, itemOrder, position_in_menu, packagingItem) VALUES ('SPOON', 'Lžíce', 'Lžíce', 'Lžíce', 'Lžíce', 'Lžíce', 13, TRUE, TRUE, 5.0, 5.0, 21.0, 2, 1, FALSE);

-- Customer kiosk: add-ons offered after a spaghetti (trigger on category 1: a lemonade and a soup), and stock of
-- the coffee variants' ingredients (capsules 7, milk 8) so the variant picker offers them. The products and
-- ingredients the rows point at are also seeded here (the partner sync later overwrites them). The two join
-- tables have no key, so their rows go in only when missing.
INSERT INTO Products (id, name, shortName, receiptName, stickerName, cookMonitorName, category, enabled, available, actualPrice, originalPrice, vatPercent, itemOrder, position_in_menu, packagingItem) VALUES ('LEMO_CITRON', 'Citronová limonáda', 'Citronová limonáda', 'Citronová limonáda', 'Citronová limonáda', 'Citronová limonáda', 3, TRUE, TRUE, 59.0, 59.0, 12.0, 1, 0, FALSE);
INSERT INTO Products (id, name, shortName, receiptName, stickerName, cookMonitorName, category, enabled, available, actualPrice, originalPrice, vatPercent, itemOrder, position_in_menu, packagingItem) VALUES ('SOUP_MINESTRONE', 'Minestrone', 'Minestrone', 'Minestrone', 'Minestrone', 'Minestrone', 2, TRUE, TRUE, 69.0, 69.0, 12.0, 1, 0, FALSE);
INSERT INTO AddonCategories (id, name, itemOrder, enabled, productCategoryId) VALUES ('ADDON_SIDES', 'K špagetám', 1, 1, 3);
INSERT INTO AddonCategoriesProducts (addonCategoryId, productId, isAddToSameMeal) SELECT 'ADDON_SIDES', 'LEMO_CITRON', 0 FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM AddonCategoriesProducts WHERE addonCategoryId = 'ADDON_SIDES' AND productId = 'LEMO_CITRON');
INSERT INTO AddonCategoriesProducts (addonCategoryId, productId, isAddToSameMeal) SELECT 'ADDON_SIDES', 'SOUP_MINESTRONE', 1 FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM AddonCategoriesProducts WHERE addonCategoryId = 'ADDON_SIDES' AND productId = 'SOUP_MINESTRONE');
INSERT INTO AddonTriggers (productCategoryId, enabled) VALUES (1, 1);
INSERT INTO AddonTriggersCategories (productCategoryId, addonCategoryId) SELECT 1, 'ADDON_SIDES' FROM (VALUES (0)) WHERE NOT EXISTS (SELECT 1 FROM AddonTriggersCategories WHERE productCategoryId = 1 AND addonCategoryId = 'ADDON_SIDES');
INSERT INTO Ingredients (id, name, unit, criticalComponent, cookSee) VALUES ('7', 'Kávové kapsle', 'ks', TRUE, FALSE);
INSERT INTO Ingredients (id, name, unit, criticalComponent, cookSee) VALUES ('8', 'Mléko', 'ml', FALSE, FALSE);
INSERT INTO stock_items (id, ingredient_id, quantity, location, expirationDate, qrcode, criticalComponent, cookRelevant) VALUES ('STOCK_CAPSULES', '7', 200.0, 'kioskOrder1', '2099-12-31', 'STOCK_CAPSULES', TRUE, FALSE);
INSERT INTO stock_items (id, ingredient_id, quantity, location, expirationDate, qrcode, criticalComponent, cookRelevant) VALUES ('STOCK_MILK', '8', 10000.0, 'kioskOrder1', '2099-12-31', 'STOCK_MILK', FALSE, FALSE);
