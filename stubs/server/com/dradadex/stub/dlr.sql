-- Data of the servers' stand-in (see StubServer) for its dlr actions.

-- the rest of a dealer's profile (dlrGetDetail, dlrEditDetail)
ALTER TABLE dealers ADD COLUMN IF NOT EXISTS business_reg VARCHAR(40);
ALTER TABLE dealers ADD COLUMN IF NOT EXISTS address_line2 VARCHAR(200);
ALTER TABLE dealers ADD COLUMN IF NOT EXISTS address_line3 VARCHAR(200);
ALTER TABLE dealers ADD COLUMN IF NOT EXISTS postal_code VARCHAR(10);
ALTER TABLE dealers ADD COLUMN IF NOT EXISTS city VARCHAR(40);
ALTER TABLE dealers ADD COLUMN IF NOT EXISTS country VARCHAR(40);
UPDATE dealers SET business_reg = '201001001234 (889912-K)', address_line2 = 'Ground Floor', address_line3 = '',
  postal_code = '47300', city = 'Petaling Jaya', country = 'Malaysia' WHERE id = 1;
UPDATE dealers SET business_reg = '201201005678 (991234-P)', address_line2 = '', address_line3 = '',
  postal_code = '10200', city = 'Georgetown', country = 'Malaysia' WHERE id = 2;
UPDATE dealers SET business_reg = '201401002468 (110022-A)', address_line2 = '', address_line3 = '',
  postal_code = '05000', city = 'Alor Setar', country = 'Malaysia' WHERE id = 3;
UPDATE dealers SET business_reg = '201601001357 (220033-M)', address_line2 = '', address_line3 = '',
  postal_code = '75000', city = 'Melaka', country = 'Malaysia' WHERE id = 4;

-- what a dealer spent of a principal's marketing support, per period and budget type (Spending Chart)
CREATE TABLE dlr_marketing_spend (dealer_id INT, principal_id INT, period_code VARCHAR(10),
  budget_type_name VARCHAR(40), amount DECIMAL(12,2));
INSERT INTO dlr_marketing_spend VALUES
  (1, 1, '2026-Q3', 'Advertising', 1200.00), (1, 1, '2026-Q3', 'Events', 800.00),
  (1, 1, '2026-Q4', 'Advertising', 900.00), (1, 1, '2026-Q4', 'In-store Display', 600.00),
  (1, 2, '2026-Q4', 'Events', 1500.00), (1, 2, '2026-Q4', 'Training', 400.00),
  (4, 1, '2026-Q4', 'Advertising', 700.00);

-- the additional sales a dealer committed to for a principal's marketing support, per period (Summary)
CREATE TABLE dlr_commitments (dealer_id INT, principal_id INT, period_code VARCHAR(10),
  additional_sales_target DECIMAL(14,2));
INSERT INTO dlr_commitments VALUES
  (1, 1, '2026-Q3', 5000.00), (1, 1, '2026-Q4', 4000.00), (1, 2, '2026-Q4', 6000.00), (4, 1, '2026-Q4', 3000.00);
